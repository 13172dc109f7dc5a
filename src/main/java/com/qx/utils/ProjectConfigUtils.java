/*
 * Reads settings from a java.util.Properties file named project.cfg in a project's folder. Each
 * IProject overload turns the project's location into a folder path that ends with a separator and
 * hands it to the String form. The private read method opens and parses the file again on every
 * call, so no state is kept between calls and each answer reflects the file as it is now. A
 * missing or unreadable file gives null for every key, so isDualProject then gives false.
 */
package com.qx.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.eclipse.core.resources.IProject;

/**
 * 职责: 读取工程配置 project.cfg (java.util.Properties). The String forms take a folder path that
 * ends with a separator; a missing file or key gives null.
 */
public class ProjectConfigUtils {
    public static final String PROJECT_CONFIG_FILE = "project.cfg";
    public static final String CORE_ID_0 = "0";
    public static final String CORE_ID_1 = "1";

    /** A parent project has a project.cfg that names no CoreID. */
    public static boolean isParentProject(IProject project) {
        // The file check comes first because getCoreID is also null when there is no file; without
        // it, a project with no project.cfg would count as a parent.
        return existsCFGFile(project) && getCoreID(project) == null;
    }

    public static boolean existsCFGFile(IProject project) {
        return existsCFGFile(folderOf(project));
    }

    public static boolean existsCFGFile(String projectPath) {
        // Plain concatenation: a path of "/p/app" without the separator would look for
        // "/p/appproject.cfg". isFile is false for a directory of that name.
        return new File(projectPath + PROJECT_CONFIG_FILE).isFile();
    }

    public static String getCoreID(IProject project) {
        return read(folderOf(project), "CoreID");
    }

    public static String getProjectFamily(IProject project) {
        return getProjectFamily(folderOf(project));
    }

    public static String getProjectFamily(String projectPath) {
        return read(projectPath, "ChipFamily");
    }

    public static String getSpecifyChip(IProject project) {
        return getSpecifyChip(folderOf(project));
    }

    public static String getSpecifyChip(String projectPath) {
        return read(projectPath, "SpecifyChip");
    }

    public static boolean isDualProject(IProject project) {
        return isDualProject(folderOf(project));
    }

    public static boolean isDualProject(String projectPath) {
        // parseBoolean gives true only for "true" in any letter case, so a missing key, "yes" or
        // "1" all give false.
        return Boolean.parseBoolean(read(projectPath, "DualCore"));
    }

    private static String folderOf(IProject project) {
        return project.getLocation().toOSString() + File.separator;
    }

    private static String read(String projectPath, String key) {
        Properties config = new Properties();
        // try-with-resources closes the stream even when load throws.
        try (InputStream in = new FileInputStream(projectPath + PROJECT_CONFIG_FILE)) {
            config.load(in);
        } catch (IOException e) {
            // A missing file (FileNotFoundException) or a failed read gives null, the same answer
            // as an absent key.
            return null;
        }
        // For a line such as "CoreID=0" this gives "0", which matches CORE_ID_0.
        return config.getProperty(key);
    }
}
