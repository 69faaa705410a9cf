/*
 * Names each cached image file with its URI string exactly as given, with no hashing or escaping.
 */
package com.ixderex.mp3.android.universalimageloader.cache.disc.naming;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

/**
 * 自定义图片文件命名规则：直接返回图片url作为文件名
 */
public class MusicImageFileNameGenerator implements FileNameGenerator {
    @Override
    public String generate(String imageUri) {
        return imageUri;
    }

}
