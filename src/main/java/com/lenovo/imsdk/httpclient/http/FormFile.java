/*
 * Holds one file part of an upload: the form field key, the file name sent with it, and the stream
 * its bytes are read from. toString gives the key and the name or path joined by '--' for logging.
 */
package com.lenovo.imsdk.httpclient.http;

import com.lenovo.imsdk.util.FileUtil;
import com.lenovo.imsdk.util.LogUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * 上传文件时，存储文件数据；
 */
public class FormFile {

    /**上传文件的数据*/
    private InputStream data;
    /**文件名称*/
    private String fileName;
    /**请求中的参数*/
    private String key;
    /**描述*/
    private String description;

    /**
     * @param key 请求参数
     * @param fileName 文件名称
     * @param data 文件数据
     */
    public FormFile(String key, String fileName, InputStream data){
        this.key = key;
        this.fileName = fileName;
        this.data = data;
        this.description = key + "--" + fileName;
    }

    /**
     * @param key 请求参数
     * @param filePath 文件路径
     */
    public FormFile(String key, String filePath){
        this.key = key;
        this.fileName = FileUtil.getFileName(filePath);
        this.description = key + "--" + filePath;
        // If the file cannot be opened, the error is only logged and data stays null, so the
        // caller must check what getData returns.
        try {
            this.data = new FileInputStream(filePath);
        } catch (FileNotFoundException e) {
            LogUtil.error(this.getClass(), "FormFile", e);
        }
    }

    public String getKey(){
        return key;
    }

    public String getFileName() {
        return fileName;
    }

    public InputStream getData() {
        return data;
    }

    @Override
    public String toString() {
        return description;
    }
}
