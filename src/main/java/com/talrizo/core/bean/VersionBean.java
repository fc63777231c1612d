/*
 * Holds version data (current version, forced-upgrade version, url, content) plus two static
 * checks that compare a dotted version string against this bean's values. Both checks split on
 * dots and compare each part as a long from left to right. When all shared parts are equal, they
 * fall back to comparing part counts. A null argument, a null bean version or any parse failure
 * yields false.
 */
package com.talrizo.core.bean;

public class VersionBean extends BaseBean {

    public static final boolean needForceUpgrade(VersionBean vb, String str){
        if(vb != null && str != null && vb.getForceUpdateVersion() != null){
            try {
                String[] cvs = vb.forceUpdateVersion.split("\\.");
                String[] strs = str.split("\\.");
                int minLen = Math.min(cvs.length, strs.length);
                for(int i = 0 ; i < minLen & i < 3 ; i ++){
                    long t = Long.parseLong(cvs[i]);
                    long t1 = Long.parseLong(strs[i]);
                    if(t > t1){
                        return true;
                    }else if(t < t1){
                        return false;
                    }
                }
                // Reached when all compared parts are equal, so the string with more parts counts
                // as newer: 1.2.1 against 1.2 gives true, and 1.2 against 1.2.0 gives false.
                return cvs.length > strs.length;
            }catch (Exception e){}

        }
        return false;
    }

    /**
     * Same comparison against currentVersion but over all shared parts, with no three-part cap; a
     * non-numeric part such as 1.x throws inside the try and ends in false.
     */
    public static final boolean needUpgrade(VersionBean vb, String str){
        if(vb != null && str != null && vb.getCurrentVersion() != null){
            try {
                String[] cvs = vb.currentVersion.split("\\.");
                String[] strs = str.split("\\.");
                int minLen = Math.min(cvs.length, strs.length);
                for(int i = 0 ; i < minLen ; i ++){
                    long t = Long.parseLong(cvs[i]);
                    long t1 = Long.parseLong(strs[i]);
                    if(t > t1){
                        return true;
                    }else if(t < t1){
                        return false;
                    }
                }
                return cvs.length > strs.length;
            }catch (Exception e){}

        }
        return false;
    }

    private String currentVersion;
    private String url;
    private String content;
    private String forceUpdateVersion;

    public String getContent() {
        return content;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public String getForceUpdateVersion() {
        return forceUpdateVersion;
    }

    public String getUrl() {
        return url;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public void setForceUpdateVersion(String forceUpdateVersion) {
        this.forceUpdateVersion = forceUpdateVersion;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
