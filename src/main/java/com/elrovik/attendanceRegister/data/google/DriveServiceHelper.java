package com.elrovik.attendanceRegister.data.google;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.AbstractInputStreamContent;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.FileContent;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Reads and writes the backup files in the app's hidden appDataFolder on Google Drive. Files are
 * found by name, so each name stands for one file there. Every call runs its requests on a
 * background thread and reports through the returned Task, whose listeners run on the main thread.
 */
public class DriveServiceHelper {

    private static final String APP_DATA_FOLDER = "appDataFolder";
    private static final String BINARY_MIME_TYPE = "application/octet-stream";

    /**
     * One thread, so the requests of several calls go out one after another.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Drive driveService;

    public DriveServiceHelper(Drive driveService) {
        this.driveService = driveService;
    }

    /**
     * Gives the time the named file was last written, or null when there is no such file.
     */
    public Task<DateTime> getFileLastModifiedTime(final String name) {
        return Tasks.call(executor, () -> {
            File file = findFile(name);
            return file == null ? null : file.getModifiedTime();
        });
    }

    /**
     * Uploads the file at localPath under the given name.
     */
    public Task<Void> upsertFile(final String name, final String localPath) {
        return upsert(new FileContent(BINARY_MIME_TYPE, new java.io.File(localPath)), name);
    }

    /**
     * Uploads the content under the given name.
     */
    public Task<Void> upsertFile(final ByteArrayContent content, final String name) {
        return upsert(content, name);
    }

    /**
     * Gives the content of the named file, or null when there is no such file. The stream reads
     * straight from the response, so the caller closes it.
     */
    public Task<InputStream> downloadFile(final String name) {
        return Tasks.call(executor, () -> {
            File file = findFile(name);
            if (file == null) {
                return null;
            }
            return driveService.files().get(file.getId()).executeMediaAsInputStream();
        });
    }

    /**
     * Creates the file in appDataFolder when none of that name exists, otherwise replaces the
     * content of the existing one.
     */
    private Task<Void> upsert(final AbstractInputStreamContent content, final String name) {
        return Tasks.call(executor, () -> {
            File existing = findFile(name);
            if (existing == null) {
                File metadata = new File()
                        .setName(name)
                        .setParents(Collections.singletonList(APP_DATA_FOLDER));
                Drive.Files.Create create = driveService.files().create(metadata, content);
                // The files are small: metadata and content go in one multipart request.
                create.getMediaHttpUploader().setDirectUploadEnabled(true);
                create.setFields("id").execute();
            } else {
                Drive.Files.Update update = driveService.files().update(existing.getId(), new File(), content);
                update.getMediaHttpUploader().setDirectUploadEnabled(true);
                update.setFields("id").execute();
            }
            return null;
        });
    }

    /**
     * The first file of that name in appDataFolder, or null.
     */
    private File findFile(String name) throws IOException {
        // Drive queries quote values in single quotes, escaping backslashes and quotes.
        String quotedName = "'" + name.replace("\\", "\\\\").replace("'", "\\'") + "'";
        List<File> files = driveService.files().list()
                .setSpaces(APP_DATA_FOLDER)
                .setQ("name = " + quotedName)
                .setFields("files(id, name, modifiedTime)")
                .execute()
                .getFiles();
        return files.isEmpty() ? null : files.get(0);
    }
}
