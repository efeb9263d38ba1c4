/*
 * Copies a file or a whole directory tree into a destination directory, creating directories as
 * needed and handing each file copy to FileReader.copyFile. A directory is copied as a same-named
 * folder inside the destination, and its subdirectories are copied by recursing into that folder.
 * For example, copying /a/logs to /b gives /b/logs, and /a/logs/x/f lands at /b/logs/x/f.
 */
package cn.briletia.martin.activity.dev;

import java.io.File;

import cn.briletia.common.io.FileReader;

public class FileCopier {

    public static void copyFileOrDir(String src_path, String des_path) throws Exception {
            // Only null is rejected. A path that is neither a file nor a directory, such as one
            // that does not exist, falls through both branches and copies nothing without error.
            if (src_path == null) {
                throw (new Exception("The source is no exist!"));
            }
            // 如果是文件夹，则在目标地址建立同名目录
            if (new File(src_path).isDirectory()) {
                String src_file_root = (new File(des_path)).getAbsolutePath()
                        + File.separator + new File(src_path).getName();
                new File(src_file_root).mkdirs();
                // 遍历源文件夹下所有文件
                File[] files = new File(src_path).listFiles();
                for (int i = 0; files != null && i < files.length; i++) {
                    // 是文件，则复制
                    if (files[i].isFile()) {
                        FileReader.copyFile(files[i], new File(src_file_root + File.separator
                                + files[i].getName()));
                    }
                    // 是文件夹，则递归复制到同名目录下
                    if (files[i].isDirectory()) {
                        String filename = files[i].getName();
                        String fullpath = src_path + File.separator + filename;
                        copyFileOrDir(fullpath, src_file_root);
                    }
                }
            } else if (new File(src_path).isFile()) {
                // 如果是文件，则建立目标目录并复制到其中
                String desFile_root = (new File(des_path)).getAbsolutePath();
                new File(desFile_root).mkdirs();
                File desPthfile = new File((new File(des_path))
                        .getAbsolutePath()
                        + File.separator + (new File(src_path)).getName());
                FileReader.copyFile(new File(src_path), desPthfile);
            }
    }

}
