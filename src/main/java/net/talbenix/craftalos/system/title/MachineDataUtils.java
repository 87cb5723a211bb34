/*
 * Manages the files that make up one machine on disk, under FileUtils.APP_DIR. Each machine name
 * maps to up to three sibling files that share a base path: .bcm, .bcp and .png. add, rename, copy
 * and delete each build those same three paths, and load lists the machines in a subdirectory by
 * finding its .bcm files. rename, copy and delete print I/O failures and swallow them, so callers
 * get no signal. A failure partway through leaves the earlier files of the set already moved,
 * copied or deleted. Names may carry a directory part, in the "dir/name" form that load returns.
 */
package net.talbenix.craftalos.system.title;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import net.talbenix.glui.system.utils.FileUtils;

class MachineDataUtils
{
    static void add(String name)
    {
        // Only the .bcm is created, with the text {}; an existing file is left as it is, so
        // calling add twice changes nothing.
        if (!new File(FileUtils.APP_DIR + name + ".bcm").exists())
        {
            FileUtils.writeFile(name + ".bcm", "{}");
        }
    }
    static void rename(String name, String newName)
    {
        String pathname = FileUtils.APP_DIR + name;
        File srcBcm = new File(pathname + ".bcm");
        File srcBcp = new File(pathname + ".bcp");
        File srcPng = new File(pathname + ".png");
        String newPathname = FileUtils.APP_DIR + newName;
        File dstBcm = new File(newPathname + ".bcm");
        File dstBcp = new File(newPathname + ".bcp");
        File dstPng = new File(newPathname + ".png");
        try
        {
            // Each file is moved only if it exists, so a machine without a .bcp or .png still
            // renames. Files.move without options throws if the target exists; that exception
            // lands in the catch, and any file moved before it stays under the new name.
            if (srcBcm.exists()) Files.move(Paths.get(srcBcm.getAbsolutePath()), Paths.get(dstBcm.getAbsolutePath()));
            if (srcBcp.exists()) Files.move(Paths.get(srcBcp.getAbsolutePath()), Paths.get(dstBcp.getAbsolutePath()));
            if (srcPng.exists()) Files.move(Paths.get(srcPng.getAbsolutePath()), Paths.get(dstPng.getAbsolutePath()));
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    static void copy(String name, String newName)
    {
        String pathname = FileUtils.APP_DIR + name;
        File srcBcm = new File(pathname + ".bcm");
        File srcBcp = new File(pathname + ".bcp");
        File srcPng = new File(pathname + ".png");
        String newPathname = FileUtils.APP_DIR + newName;
        File dstBcm = new File(newPathname + ".bcm");
        File dstBcp = new File(newPathname + ".bcp");
        File dstPng = new File(newPathname + ".png");
        try
        {
            // Works like rename but copies, so the source set is kept; an existing destination
            // file stops the copy at that file.
            if (srcBcm.exists()) Files.copy(Paths.get(srcBcm.getAbsolutePath()), Paths.get(dstBcm.getAbsolutePath()));
            if (srcBcp.exists()) Files.copy(Paths.get(srcBcp.getAbsolutePath()), Paths.get(dstBcp.getAbsolutePath()));
            if (srcPng.exists()) Files.copy(Paths.get(srcPng.getAbsolutePath()), Paths.get(dstPng.getAbsolutePath()));
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    static void delete(String name)
    {
        String pathname = FileUtils.APP_DIR + name;
        File bcm = new File(pathname + ".bcm");
        File bcp = new File(pathname + ".bcp");
        File png = new File(pathname + ".png");
        try
        {
            // deleteIfExists treats an absent file as nothing to do, so a name that has only a
            // .bcm deletes without error.
            Files.deleteIfExists(Paths.get(bcm.getAbsolutePath()));
            Files.deleteIfExists(Paths.get(bcp.getAbsolutePath()));
            Files.deleteIfExists(Paths.get(png.getAbsolutePath()));
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    static List<String> load(String dirName)
    {
        List<String> machineList = new ArrayList<>();
        File dir = new File(FileUtils.APP_DIR + dirName);
        // A missing path, or a path that is not a directory, gives an empty list rather than null.
        if (!dir.exists() || !dir.isDirectory())
        {
            System.err.println("machine dir not found.");
            return machineList;
        }
        for (File file : dir.listFiles(file -> file.getName().endsWith(".bcm")))
        {
            // Drops the last four characters, ".bcm": file Tank.bcm in dirName "samples" becomes
            // "samples/Tank". The list order follows listFiles, which File does not fix.
            machineList.add(dirName + "/" + file.getName().substring(0, file.getName().length() - 4));
        }
        return machineList;
    }
}
