/*
 * Static Android file helpers: they check and create folders under external storage or the app's
 * external cache, copy a file there, serialize a DOM document to an XML string, and store strings.
 * No state is shared between methods; each call builds its paths anew from Environment or the
 * Context. The two read/write pairs use different storage. The key-based pair works in getCacheDir
 * with "/" mapped to "-", and the file-name pair uses app-private files through openFileInput and
 * openFileOutput.
 */
package com.zendavel.login.controller;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Xml;

import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.debugtools.DebugLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.URLEncoder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class FileController {

    public static boolean checkExternalStorageMount()
    {

        // True only for the exact MEDIA_MOUNTED state, so a read-only mount or an unmounted or
        // removed card gives false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }


    /**
     * Walks the tree from the root element into an in-memory writer. Failures while starting or
     * ending the document are rethrown unchecked, but failures inside dealNode are only logged, so
     * a partly written string can still be returned.
     */
    public static String xmltoStr(Document document)
    {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            // The true flag writes standalone="yes" into the XML declaration.
            serializer.startDocument("UTF-8", true);
            Element root = document.getDocumentElement();
            dealNode(root,serializer);
            serializer.endDocument();
            return writer.toString();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * Recursive: text and CDATA nodes become text, elements a tag with attributes then children;
     * comments and processing instructions are left out. Serializer errors are only logged, not
     * rethrown.
     */
    private static void dealNode(Node node,XmlSerializer serializer)
    {
        try {
            short nodeType =node.getNodeType();
            if(nodeType ==  Node.TEXT_NODE || nodeType == Node.CDATA_SECTION_NODE)
            {
                serializer.text(node.getNodeValue());
            }
            else if(nodeType == Node.ELEMENT_NODE)
            {
                // An empty namespace is used and the node name is passed as written, so prefixed
                // names come out unchanged and no namespace declarations are added.
                serializer.startTag("", node.getNodeName());
                String value = node.getNodeValue();
                if(value!=null)
                {
                    serializer.text(value);
                }
                // Attributes are written before any child content because XmlSerializer accepts
                // attribute calls only directly after startTag.
                NamedNodeMap attrs=node.getAttributes();
                if(attrs==null) return;
                int len = attrs.getLength();
                for(int i=0;i<len;i++)
                {
                    Node attr = attrs.item(i);
                    serializer.attribute("",attr.getNodeName(),attr.getNodeValue());
                }
                NodeList nodeList= node.getChildNodes();
                int length = nodeList.getLength();
                for(int i=0;i<length;i++)
                {
                    Node child = nodeList.item(i);
                    dealNode(child,serializer);
                }
                // Closes with the same name given to startTag, keeping the serializer's tag stack
                // balanced across the recursion.
                serializer.endTag("", node.getNodeName());
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves fileName against the external storage root and is true for any existing entry
     * there, file or folder.
     */
    public static boolean isFileExist(Context context, String fileName){
        QCL_File folder = new QCL_File(context, Environment.getExternalStorageDirectory().getPath(), fileName);
        if(folder.exists()){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Unlike isFileExist, path is used as given, without prefixing the storage root.
     */
    public static boolean isPathFileExist(Context context,String path)
    {
        QCL_File folder = new QCL_File(context, path);
        if(folder.exists()){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Gives true whenever no exception is thrown, whether the folder already existed or mkdir was
     * just called.
     */
    public static boolean mkdir(Context context, String folderName){
        boolean result = false;
        QCL_File folder2 = new QCL_File(context, Environment.getExternalStorageDirectory().getPath(), folderName);

        try{
            if(folder2.exists()){
                result = true;
            }else{
                folder2.mkdir();
                result = true;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return result;
    }

    public static String getTempDirectory()
    {
        // Has no trailing slash, while getFileProviderTempDirectory ends with one; callers joining
        // names must account for this.
        return Environment.getExternalStorageDirectory().getPath()+"/Qsirch/tmp";
    }

    public static String getFileProviderTempDirectory()
    {
        // Concatenating the File directly uses its toString, which is its path.
        return Environment.getExternalStorageDirectory()+"/Qsirch/tmp/FileProvider/";
    }

    public static boolean createTempDirectory(Context context)
    {
        // From Android 11 (R) the folder is "tmp" inside the app's external cache. A null cache
        // dir, returned when that storage is unavailable, gives false.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            File cacheDirectory = context.getExternalCacheDir();
            if(cacheDirectory != null) {
                if (new QCL_File(context, cacheDirectory.getPath(), "tmp/").exists()) {
                    return true;
                } else {
                 // mkdir creates only this last level, whose parent is the cache dir just
                 // returned.
                 return  new QCL_File(context, cacheDirectory.getPath(), "tmp/").mkdir();
                }
            }else
                return false;
        }else{

            // Below R the folder lives in shared external storage as "Qsirch/tmp".
            File sdcard = Environment.getExternalStorageDirectory();
            boolean existing =  new File(sdcard, "Qsirch/tmp/").exists();
            if (existing) {return true;
            } else {

                // mkdirs also creates "Qsirch" when it does not exist yet.
                return new File(sdcard, "Qsirch/tmp/").mkdirs();
            }
        }
    }

    public static boolean createFileProviderTempDirectory(Context context)
    {
        // Each branch calls mkdir, not mkdirs, on a nested path, so createTempDirectory should run
        // first to provide the tmp parent.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            File cacheDirectory = context.getExternalCacheDir();
            // Without an external cache dir no folder can be made, so this returns false.
            if(cacheDirectory == null)
                return false;
            if (new QCL_File(context, cacheDirectory.getPath(), "tmp/FileProvider").exists()) {
                return true;
            } else {
                return  new QCL_File(context, cacheDirectory.getPath(), "tmp/FileProvider").mkdir();
            }
        }else{

            File sdcard = Environment.getExternalStorageDirectory();
            if (new QCL_File(context, sdcard.getPath(), "Qsirch/tmp/FileProvider").exists()) {
                return true;
            } else {
                return  new QCL_File(context, sdcard.getPath(), "Qsirch/tmp/FileProvider").mkdir();
            }
        }

    }

    /**
     * Copies architectureFile to path under the external storage root in 8 KB chunks; false when
     * the source is missing or the copy fails.
     */
    public static boolean copyFile(Context context,String path, File architectureFile){
        // Starts true and is cleared only by the two catch blocks.
        boolean result = true;
        File sdcard = Environment.getExternalStorageDirectory();
        InputStream is = null;
        OutputStream os = null;

        try{

            // The destination is path under the external storage root; FileOutputStream truncates
            // any existing file there before writing.
            QCL_File file = new QCL_File(context, sdcard.getPath(), path);
            is = new FileInputStream(architectureFile);
            os = new FileOutputStream(file);

            byte[] buffer = new byte[8192];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            is.close();
            os.close();
        }catch (FileNotFoundException e) {
            DebugLog.log("[QNAP]---File Not Found Exception: "+e.toString());
            result = false;
        } catch (IOException e) {
            DebugLog.log("[QNAP]---IO Exception: "+e.toString());
            result = false;
        }
        return result;

    }

    /**
     * Returns "" for a folder, a missing file or any read error. Otherwise each line gets the
     * platform line separator, so "a\r\nb" reads back as "a", separator, "b", separator, with a
     * separator always appended after the last line.
     */
    public static String read(String key, Context context){
        File folder = context.getCacheDir();

        // "/" becomes "-", as write stores it, keeping the key a single file name inside the
        // cache dir.
        key = key.replace("/", "-");
        //url to key
        QCL_File cache = new QCL_File(context, folder.getAbsolutePath() + "/"
                + key);
        // A key naming a folder would fail in FileReader, so it is answered early with "".
        if (cache.isDirectory()) {
            return "";
        }
        if (!cache.exists()) {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader(new FileReader(folder.getAbsolutePath() + "/" + key));
            String text = null;
            // repeat until all lines is read
            while ((text = reader.readLine()) != null)
                sb.append(text).append(System.getProperty("line.separator"));

        }catch(FileNotFoundException e)
        {
            e.printStackTrace();
            return "";
        }
        catch(IOException e)
        {
            e.printStackTrace();
            return "";
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();

    }

    /**
     * Always returns true. A cache dir that cannot be written skips the write silently, and an
     * IOException is only logged.
     */
    public static boolean write(String key, String data, Context context){

        File folder = context.getCacheDir();
        key = key.replace("/", "-");
        if (folder.canWrite()) {
            try {

                QCL_File cache = new QCL_File(context, folder.getPath(), key);
                DebugLog.log("[QNAP]---file path: "+cache.getAbsolutePath());

                FileWriter fw;

                // FileWriter replaces any existing content and encodes with the platform default
                // charset.
                fw = new FileWriter(cache);


                BufferedWriter bufferedWriter = new BufferedWriter(fw);
                bufferedWriter.write(data);


                bufferedWriter.flush();
                bufferedWriter.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Returns "" when the file is missing or unreadable.
     */
    public static String read(Context context, String fileName) {
        String jsonString = "";
        try {
            FileInputStream fin = context.openFileInput(fileName);
            int c;
            StringBuffer sb = new StringBuffer();
            while( (c = fin.read()) != -1){
                // Each byte read is cast to a char in the range 0 to 255, which ISO-8859-1 maps
                // back to the same byte. The bytes C3 A9 become "Ã©", then return to C3 A9, and
                // decode as UTF-8 to "é".
                sb.append((char)c);
            }
            fin.close();
            String data = sb.toString();
            jsonString = new String(data.getBytes("ISO-8859-1"), "UTF-8");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * MODE_PRIVATE replaces an existing file and keeps it private to the app. getBytes uses the
     * platform default charset, which on Android is UTF-8, matching the decoding done in read. The
     * method gives false only when an IOException occurs.
     */
    public static boolean write(Context context, String fileName, String data){
        boolean result = false;
        FileOutputStream fout = null;
        try {
            fout = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            fout.write(data.getBytes());
            fout.flush();
            fout.close();
            result = true;
        } catch (IOException e) {
            result = false;
        }
        return result;
    }

}
