/*
 * Makes the app's files directory a native-library search location ahead of the APK's own library
 * directories, and can fill that directory with files copied from assets. InitNativeDirectory
 * checks where the class loader finds "main" and sets platformTypeChar to 'b' for a path
 * containing "/x86". It then uses reflection on BaseDexClassLoader's pathList to prepend the
 * directory. Before Android M it goes into nativeLibraryDirectories; from M on, a new entry built
 * for it goes into nativeLibraryPathElements. platformTypeChar picks which code asset is copied
 * and is appended to BaseActivity's load-failure message. Reflection failures are caught and
 * printed, and the loader is left unchanged.
 */
package com.priletra.core;

import android.app.Application;
import android.os.Build;
import android.util.Log;

import dalvik.system.DexFile;
import dalvik.system.PathClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 *
 * 动态加载so目录设置库
 */
public class SoHelper {

    /**
     * File name, held as bytes, of the library copied into the search directory. It is turned into
     * a String with the platform default charset.
     */
    final static public byte[] gameSofilename = {108, 105, 98, 105, 108, 50, 99, 112, 112, 46, 115, 111};

    /**
     * Defaults to 'a' and is switched to 'b' by InitNativeDirectory; it is appended to the code
     * asset's name.
     */
    static public char platformTypeChar = 'a';

    public static void InitNativeLibrary(Application application)
    {
        InitNativeDirectory(application);
    }

    /**
     * The metadata file is copied only when the library copy reports true, that is, when the
     * library file was absent and the copy completed.
     */
    private static void TryCopyBuildInCode(Application application) {
        if (TryCopyBuildInCodeAssets(application))
        {
            TryCopyBuildInGlobalMetadataAssets(application);
        }
    }

    /**
     * Returns true only when a new file was written. It returns false both when the target already
     * exists and on any error, and an existing file is never replaced.
     */
    public static boolean TryCopyBuildInCodeAssets(Application application) {
        File soDir = GetAddSoSearchPath(application);

        try {
            File soLibFile = new File(soDir, new String(gameSofilename));
            if (soLibFile.exists()) return false; //文件已存在，放弃操作
            
            Log.d(application.getPackageName(), "---------------------###-----------------------1");
            // The asset name ends with platformTypeChar, for example "ab/s60_b" after an x86
            // library path was seen.
            InputStream is = application.getAssets().open("ab/s60_" + platformTypeChar);
            if (is == null) return false;

            soLibFile.getParentFile().mkdirs();
            soLibFile.createNewFile();
            // Both streams are closed by try-with-resources, including the asset stream opened
            // above the try block.
            try (InputStream in = is; FileOutputStream fos = new FileOutputStream(soLibFile)) {
                byte[] buf = new byte[1024];
                int len;

                while ((len = in.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
                fos.flush();
            }
        } catch (Exception e) {
            Log.e(application.getPackageName(), e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Same copy-once pattern as the library copy, but the target is "global-metadata.dat" from
     * asset "ab/s70", which does not depend on platformTypeChar.
     */
    public static boolean TryCopyBuildInGlobalMetadataAssets(Application application) {
        File soDir = GetAddSoSearchPath(application);

        try {
            File dataFile = new File(soDir ,"global-metadata.dat");
            if (dataFile.exists()) return false; //文件已存在，放弃操作
            
            Log.d(application.getPackageName(), "---------------------###-----------------------2");
            InputStream is = application.getAssets().open("ab/s70");
            if (is == null) return false;

            dataFile.getParentFile().mkdirs();
            dataFile.createNewFile();
            try (InputStream in = is; FileOutputStream fos = new FileOutputStream(dataFile)) {
                byte[] metaBuf = new byte[1024];
                int len;

                while ((len = in.read(metaBuf)) != -1) {
                    fos.write(metaBuf, 0, len);
                }

                fos.flush();
            }
        } catch (Exception e) {
            Log.e(application.getPackageName(), e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Returns the app's files directory and creates it if missing. The copies, the search-path
     * insertion and BaseActivity's cleanup all use this same directory.
     */
    public static File GetAddSoSearchPath(Application application)
    {
        String path = application.getFilesDir().getAbsolutePath();
        File f = new File(path);
        if (!f.exists())
            f.mkdirs();

        return f;
    }

    public static void InitNativeDirectory(Application application)
    {
        if (HasDexClassLoader())
        {
            try {
                // The cast assumes a PathClassLoader; a ClassCastException lands in the catch
                // below.
                PathClassLoader classLoader= (PathClassLoader) application.getClassLoader();
                // The path of the packaged "main" library is used only to detect an x86 directory.
                String mainPath = classLoader.findLibrary("main");

                if (mainPath != null && mainPath.contains("/x86")) platformTypeChar = 'b';

                // The loader's internal field for native search paths differs by version, so each
                // branch edits a different field.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                {
                    AddNativeLibraryDirectories(application);
                }
                else
                {
                    AddNativeLibraryElements(application);
                }     
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * nativeLibraryDirectories may hold a list or an array. Either way a new container is built
     * with the search directory at index 0 followed by the old entries, so [lib/arm] becomes
     * [files, lib/arm]. The new container replaces the field value instead of the existing one
     * being changed.
     */
    private static void AddNativeLibraryDirectories(Application application) throws Exception
    {
        Object pathList = GetPathList((PathClassLoader)application.getClassLoader()),
            dirs;
        Field nativeLibraryDirectoriesField =
            pathList.getClass().getDeclaredField("nativeLibraryDirectories");
        nativeLibraryDirectoriesField.setAccessible(true);
        dirs = nativeLibraryDirectoriesField.get(pathList);

        if (dirs instanceof ArrayList<?>)
        {
            ArrayList<?> directories = (ArrayList<?>) dirs;
            ArrayList<File> newDirectories = new ArrayList<File>(directories.size() + 1);
            newDirectories.add(GetAddSoSearchPath(application));
            newDirectories.addAll((ArrayList<File>) directories);
            nativeLibraryDirectoriesField.set(pathList, newDirectories);
        }
        else if (dirs instanceof File[])
        {
            File oldPaths[] = (File[]) dirs;
            Object array = Array.newInstance(File.class, oldPaths.length + 1);
            Array.set(array, 0, GetAddSoSearchPath(application));
            // Each old entry is shifted up by one index to leave slot 0 for the new directory.
            for (int i=1; i < oldPaths.length + 1; ++i) {
                Array.set(array,i, oldPaths[i-1]);
            }          
            nativeLibraryDirectoriesField.set(pathList, array);
        }
        else
        {
            Log.d(application.getPackageName(), "---------------------###-----------------------error!");
        }
    }

    /**
     * Builds an array one longer than the current elements, with the old ones moved to indices
     * 1..n and the new directory's element at 0. The array is stored only if that element could be
     * built. The element class comes from oldElements[0], so an empty array throws, which
     * InitNativeDirectory catches.
     */
    private static void AddNativeLibraryElements(Application application) throws Exception
    {
        Object implPathList = GetPathList((PathClassLoader)application.getClassLoader());
        Class<?> PathList_Element_class = null;

        Field nativeLibraryPathElementsField = implPathList.getClass().getDeclaredField("nativeLibraryPathElements");
        nativeLibraryPathElementsField.setAccessible(true);

        Object[] oldElements = (Object[]) nativeLibraryPathElementsField.get(implPathList);
        PathList_Element_class = oldElements[0].getClass();

        Object array = Array.newInstance(PathList_Element_class, oldElements.length + 1);

        for (int i = 1; i < oldElements.length + 1; ++i) {
            Array.set(array,i, oldElements[i-1]);
        }

        Object nativeElement = CreateDexPathListElement(application, PathList_Element_class, GetAddSoSearchPath(application));

        if (nativeElement != null)
        {
            Array.set(array, 0, nativeElement);
            nativeLibraryPathElementsField.set(implPathList, array);
        }
        else
        {
            Log.e(application.getPackageName(), "can't create element!");
        }
    }


    /**
     * Tries a public (File) constructor first, then a public (File, boolean, File, DexFile) one
     * with the directory flag set to true and nulls for the rest. It returns null when neither can
     * be used; getConstructor finds public constructors only.
     */
    private static Object CreateDexPathListElement(Application application, Class<?> elementClazz, File directory) {
        try {
            Constructor<?> Construc = elementClazz.getConstructor(new Class[]{File.class});
            Construc.setAccessible(true);
            return Construc.newInstance(directory);
        }catch(Exception ee1){
            Log.d(application.getPackageName(), "ee1!");
            try {
                Constructor<?> Construc = elementClazz.getConstructor(new Class[]{File.class,Boolean.TYPE,File.class, DexFile.class});
                Construc.setAccessible(true);
                return  Construc.newInstance(directory, true, null, null);
            }
            catch(Exception ee2)
            {
                Log.d(application.getPackageName(), "ee2!");
                return null;
            }
        }
    }

    /**
     * pathList is a field declared on BaseDexClassLoader, so it is looked up on that class and not
     * on the loader's own subclass.
     */
    private static Object GetPathList(Object baseDexClassLoader)
            throws ClassNotFoundException, NoSuchFieldException,
            IllegalArgumentException, IllegalAccessException {
        return GetField(baseDexClassLoader,
                Class.forName("dalvik.system.BaseDexClassLoader"), "pathList");
    }

    private static Object GetField(Object obj, Class<?> cl, String field)
            throws NoSuchFieldException, IllegalArgumentException,
            IllegalAccessException {
        // getDeclaredField is called on the given class rather than obj's runtime class, which
        // reaches private fields declared in a superclass.
        Field localField = cl.getDeclaredField(field);
        localField.setAccessible(true);
        return localField.get(obj);
    }

    /**
     * When this class is absent, InitNativeDirectory leaves the search path untouched.
     */
    private static boolean HasDexClassLoader() {
        try {
            Class.forName("dalvik.system.BaseDexClassLoader");
        } catch (ClassNotFoundException e) {
            return false;
        }
        return true;
    }
}
