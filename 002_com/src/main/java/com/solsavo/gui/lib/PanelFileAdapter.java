/*
 * Lets a generic file-save request drive a savable panel. The current file, file approval, the
 * write itself and the recording of the saved file are each delegated to the panel, and no file
 * filter is offered.
 */
package com.solsavo.gui.lib;

import com.solsavo.gui.utils.FileSaveRequest;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import javax.swing.filechooser.FileFilter;

/**
 * 将 SavableJPanel 适配为文件保存功能的桥接器，使得可以用面板的方法处理文件选择、保存的方式。
 */
final class PanelFileAdapter implements FileSaveRequest {

    private boolean suppressFile;

    private SavableJPanel panel;

    /**
     * 构造一个新的 PanelFileAdapter。
     *
     * @param panel        要适配的 SavableJPanel
     * @param suppressFile 是否不返回面板当前的文件
     */
    PanelFileAdapter(SavableJPanel panel, boolean suppressFile) {
        this.suppressFile = suppressFile;

        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    public final File getFile() {
        // With suppressFile set, the request reports no current file even when the panel has one.
        if (suppressFile) {
            return null;
        }

        return panel.file;
    }

    @Override
    public final FileFilter getFileFilter() {

        return null;
    }

    @Override
    public final File adjustFile(File currentFile, FileFilter fileFilter) {
        return panel.approveFile(currentFile, fileFilter);
    }

    @Override
    public final void onSaved(File file) {
        panel.setFile(file);
    }

    @Override
    public final void writeFile(File file, FileFilter fileFilter) throws IOException {
        // 移交给面板自身的保存逻辑
        panel.saveToFile(file);

        // Reached only if saveToFile returns without an IOException, so a failed write leaves the
        // panel marked dirty.
        panel.setDirty(false);
    }

}
