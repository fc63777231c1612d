/*
 * Describes one local image to upload, and derives a display path and an upload file name when
 * none was set.
 */
package com.talrizo.core.data;

import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.business.config.ServerManager;

import java.util.UUID;

public class ImageLocal extends BaseBean {
    /**
     * Random for each instance and read by getName, so calling setUuid only changes names built
     * after that call.
     */
    private String uuid = UUID.randomUUID().toString();

    private String name;
    private String srcPath;
    private String sizeUpload;
    private String effectPath;
    private String extra;

    public String getEffectPath() {
        // A null or whitespace-only effectPath falls back to srcPath.
        if (effectPath == null || effectPath.trim().length() == 0) return srcPath;
        return effectPath;
    }

    public String getExtra() {
        return extra;
    }

    public String getName() {
        // Any exception, such as a null srcPath or a null current server, leaves name null, and
        // the next call tries to build it again.
        try {
            // Built once and cached in name: for srcPath "a/b.png" it is the current server's name
            // + uuid + ".png"; with no dot in srcPath the suffix is ".jpg".
            if (name == null || name.trim().length() == 0) {
                String lastPart = ".jpg";
                if (srcPath.contains(".")) {
                    lastPart = srcPath.substring(srcPath.lastIndexOf("."));
                }
                name = ServerManager.getInstance().getCurrentServer().getName() + uuid + lastPart;
            }
        } catch (Exception e) {
            // name stays unset when it cannot be built
        }
        return name;
    }

    public String getSizeUpload() {
        return sizeUpload;
    }

    public String getSrcPath() {
        return srcPath;
    }

    public String getUuid() {
        return uuid;
    }

    public void setEffectPath(String effectPath) {
        this.effectPath = effectPath;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSizeUpload(String sizeUpload) {
        this.sizeUpload = sizeUpload;
    }

    public void setSrcPath(String srcPath) {
        this.srcPath = srcPath;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public ImageLocal() {
    }

    public ImageLocal(String name) {
        this.name = name;
    }
}
