/*
 * Triple-DES encrypts and decrypts UTF-8 strings with a key kept as a serialized SecretKey file.
 * encrypt3DES makes a new key, writes it to that file and then encrypts. decoder3DES reads a key
 * back and must use the same DESede/ECB/PKCS5Padding transformation.
 */
package com.ixterel.enterprises.common.util

import com.ixterel.enterprises.app.MineApp

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.nio.charset.Charset

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESedeKeySpec

object DesUtil {
    /**
     * 保存key到本地 filesDir
     */
    fun saveKey(key: SecretKey, KeyPath:String):Boolean {
        // Java serialization stores the whole key object, which readKey casts back; an I/O failure
        // throws rather than returning false.
        val fos= FileOutputStream(KeyPath);
        val oos= ObjectOutputStream(fos);
        oos.writeObject(key);
        oos.flush();
        oos.close();
        return true;

    }
    /**
     * 读取本地key
     */
    fun readKey(KeyPath:String):SecretKey {
        // Throws if the file is missing or holds an object that is not a SecretKey.
        val ops= ObjectInputStream(FileInputStream(KeyPath));
        val key = ops.readObject() as SecretKey;
        ops.close();
        return key;
    }
    /**
     * 获取3DESKey
     */
    fun get3DESKey():SecretKey {
        val gen= KeyGenerator.getInstance("DESede");
        // 168 is the DESede key length in bits; the encoded bytes are then rebuilt through
        // DESedeKeySpec and SecretKeyFactory as a DESede key.
        gen.init(168);
        val skey = gen.generateKey().getEncoded();
        val desKeySpec= DESedeKeySpec(skey);
        val factory= SecretKeyFactory.getInstance("DESede");
        val key3 = factory.generateSecret(desKeySpec);
        return key3;
    }
    /**
     * 加密. The key goes to the app's private files, not beside the data in getExternalFilesDir.
     */
    fun encrypt3DES(str:String):ByteArray {
        val key = get3DESKey();
        // Each call writes a fresh key over the same file, so decoder3DES reads the key of the
        // most recent encryption.
        saveKey(key,MineApp.context.filesDir.path+"/"+"2H57SD8DH90F7QP186MBB74VH56DPQB5530NV881");
        val c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, key);
        val src = str.toByteArray(Charset.forName("utf-8"))
        val result = c.doFinal(src);
        return result
    }
    /**
     * 解密. Data saved before the key moved to the private files is read with the key it left in getExternalFilesDir.
     */
    fun decoder3DES(str:ByteArray):String {
        val keyFile = File(MineApp.context.filesDir, "2H57SD8DH90F7QP186MBB74VH56DPQB5530NV881")
        val key = readKey(if (keyFile.exists()) keyFile.path else MineApp.context.getExternalFilesDir("").path+"/"+"2H57SD8DH90F7QP186MBB74VH56DPQB5530NV881");
        val c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, key);
        val result = c.doFinal(str);
        return String(result, Charset.forName("utf-8"));
    }
}
