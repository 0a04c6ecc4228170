/*
 * Loads the system build.prop file from the root directory into a Properties table once and
 * answers key lookups from it.
 */
package com.pelreren.simlosslessplay;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

class BuildProp {
    private static BuildProp instance;
    private final Properties props = new Properties();

    private BuildProp() throws IOException {
        try (FileInputStream istream = new FileInputStream(new File(Environment.getRootDirectory(),"build.prop"))) {
            this.props.load(istream);
        }
    }

    /**
     * The first call reads the file and later calls return the same object. If reading throws,
     * instance stays null and the next call tries again.
     */
    public static BuildProp getInstance() throws IOException {
        if(instance == null) {
            instance = new BuildProp();
        }

        return instance;
    }

    public boolean hasProperty(Object key) {
        return props.containsKey(key);
    }

    public String getProperty(String key) {
        return props.getProperty(key);
    }
}
