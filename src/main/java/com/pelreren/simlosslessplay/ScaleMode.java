package com.pelreren.simlosslessplay;

//缩放方式
public enum ScaleMode { Normal, FixWH, CenterCrop }
