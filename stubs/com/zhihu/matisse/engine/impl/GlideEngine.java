// Replacement for Matisse's Glide thumbnail engine; the platform's picker draws its own thumbnails.
package com.zhihu.matisse.engine.impl;

public class GlideEngine {
}
