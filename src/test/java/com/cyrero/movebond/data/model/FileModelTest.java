/*
 * Round-trips a small binary file through FileModel. uploadFile on a written temp file must
 * succeed and return a non-blank fid. downloadFile with that fid and a new target file must then
 * leave the same bytes on disk. Cloud.signUp creates the account first, and TemporaryFolder holds
 * both files.
 */
package com.cyrero.movebond.data.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cyrero.movebond.data.entity.tmp.ErrorCode;
import com.cyrero.movebond.data.uiEntity.FileM;
import com.cyrero.movebond.util.TextUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileModelTest {
    @Rule
    public final Cloud cloud = new Cloud();
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    // an uploaded avatar gets a file id, under which the same bytes download again
    @Test
    public void uploadedFileDownloadsAgain() throws Exception {
        Cloud.signUp("ida@example.com");
        // The bytes include zero, carriage return, newline and 0xff, so any text or line-ending
        // handling during the transfer would change them and fail the final array compare.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0, 1, 2, (byte) 0xff};
        File head = folder.newFile("head.png");
        Files.write(head.toPath(), bytes);
        FileM upload = new FileM();
        upload.setFile(head);
        upload.setType("image");
        Cloud.Answer<FileM> uploaded = new Cloud.Answer<>();
        FileModel.getInstance().uploadFile(upload, uploaded);
        assertEquals(ErrorCode.SUCCESS.getValue(), uploaded.get().getError_id());
        assertFalse(TextUtil.isBlank(uploaded.get().getFid()));

        FileM download = new FileM();
        download.setFid(uploaded.get().getFid());
        // copy.png does not exist yet; the download is given this File as its target and is read
        // back through getFile() on the answer.
        download.setFile(new File(folder.getRoot(), "copy.png"));
        Cloud.Answer<FileM> downloaded = new Cloud.Answer<>();
        FileModel.getInstance().downloadFile(download, downloaded);

        assertArrayEquals(bytes, Files.readAllBytes(downloaded.get().getFile().toPath()));
    }
}
