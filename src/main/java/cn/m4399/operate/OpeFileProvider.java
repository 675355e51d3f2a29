package cn.m4399.operate;

import androidx.core.content.FileProvider;

// A subclass of FileProvider.
public class OpeFileProvider extends FileProvider {
}
