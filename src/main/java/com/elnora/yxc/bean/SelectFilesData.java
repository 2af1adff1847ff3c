/*
 * Holds the picked files to pass to the web page; each entry carries the file's Uri string, name,
 * size and MIME type, and unknown properties are ignored when an entry is read from JSON.
 */
package com.elnora.yxc.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择的文件，交给 H5 页面
 */
public class SelectFilesData {
    public List<SelectedFile> files = new ArrayList<>();

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SelectedFile {
        // 文件的 Uri
        private String filePath;
        public String fileName;
        public long fileSize;
        public String mimeType;

        /**
         * The no-argument constructor lets JSON binding create an entry before filling its fields.
         */
        public SelectedFile() {
        }

        public SelectedFile(String filePath, String fileName, long fileSize, String mimeType) {
            this.filePath = filePath;
            this.fileName = fileName;
            this.fileSize = fileSize;
            this.mimeType = mimeType;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }
    }
}
