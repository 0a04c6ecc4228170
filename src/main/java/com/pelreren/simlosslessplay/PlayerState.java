/*
 * States whose names PlayerService.getPlayState returns and PlayerState.valueOf parses back.
 */
package com.pelreren.simlosslessplay;

public enum PlayerState
{
	MPS_UNINIT,
	MPS_PREPARE,
	MPS_PLAYING,
	MPS_PAUSE,
	MPS_STOP,
	MPS_READYNEXT,
	MPS_SEEK,
	MPS_COMPLETE;
}
