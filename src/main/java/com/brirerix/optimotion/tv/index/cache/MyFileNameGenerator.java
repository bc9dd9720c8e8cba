/*
 * Names each cached video after the "url" query parameter of the requested address plus ".mp4",
 * and keeps the last generated name for getFileName.
 */
package com.brirerix.optimotion.tv.index.cache;

import android.net.Uri;

import com.danikula.videocache.file.FileNameGenerator;

public class MyFileNameGenerator implements FileNameGenerator {

    private String url;
    @Override
    public String generate(String s) {
        Uri uri= Uri.parse(s);
        url = uri.getQueryParameter("url");
        return url+".mp4";
    }

    public String getFileName(){
        return url+".mp4";
    }
}
