/*
 * Serves files from the cache's "media" folder to other apps through content URIs, read-only and
 * by bare file name. Every method reduces the URI to its last path segment, and resolveCacheFile
 * rejects names containing "/" or ".." as well as missing files. openFile and query both go
 * through that check; getType works from the extension alone, and insert, delete and update change
 * nothing.
 */
package com.priterix.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serve, somente para leitura, os arquivos de cache/media pelo nome.
 */
public class MediaProvider extends ContentProvider {

    public static final int NO_FLAGS = 0;

    public final File resolveCacheFile(Uri uri) throws FileNotFoundException {
        String nome = uri.getLastPathSegment();
        // Aceita so um nome simples, sem subpastas nem "..".
        if (nome == null || nome.contains("/") || nome.contains("..")) {
            throw new FileNotFoundException();
        }
        File arquivo = new File(new File(getContext().getCacheDir(), "media"), nome);
        // Missing files throw, which query turns into a null cursor and openFile passes on to the
        // caller.
        if (!arquivo.exists()) throw new FileNotFoundException(nome);
        return arquivo;
    }

    @Override
    public final boolean onCreate() {
        return true;
    }

    @Override
    public final String getType(Uri uri) {
        String nome = uri.getLastPathSegment();
        String ext = (nome != null && nome.contains("."))
                ? nome.substring(nome.lastIndexOf('.') + 1) : "";
        // Opus is mapped by hand to audio/ogg before the platform table is consulted; for example,
        // "nota.OPUS" matches because the comparison ignores case.
        if (ext.equalsIgnoreCase("opus")) return "audio/ogg";
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                ext.toLowerCase());
        // A name without a dot gives an empty extension and falls through to the generic binary
        // type.
        return mime != null ? mime : "application/octet-stream";
    }

    @Override
    public final ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The requested mode is ignored and the file is always opened read-only.
        return ParcelFileDescriptor.open(resolveCacheFile(uri),
                ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String sel,
                              String[] selArgs, String sort) {
        try {
            File arquivo = resolveCacheFile(uri);
            // The two columns are the standard open-able names, so receiving apps can show the
            // file name and size.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_display_name", "_size"});
            cursor.addRow(new Object[]{arquivo.getName(), arquivo.length()});
            return cursor;
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override public final Uri insert(Uri uri, ContentValues v) { return null; }
    @Override public final int delete(Uri uri, String sel, String[] args) { return 0; }
    @Override public final int update(Uri uri, ContentValues v, String sel, String[] args) { return 0; }
}
