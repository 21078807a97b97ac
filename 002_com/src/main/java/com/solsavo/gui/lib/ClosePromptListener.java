/*
 * Decides whether an internal frame hosting a savable panel may close. Only a change of the closed
 * property to true is handled. If the panel is dirty and prompting is on, a Save / Don't Save /
 * Cancel dialog first decides whether to save. The panel's own close step then has the last word.
 * A veto is signalled by throwing PropertyVetoException, which keeps the frame open.
 */
package com.solsavo.gui.lib;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.Objects;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;

/**
 * 在尝试关闭包含脏数据的 SavableJPanel 时弹出保存提示。
 */
final class ClosePromptListener implements VetoableChangeListener {

    /**
     * 构造函数。创建提示关闭处理器。
     *
     * @param panel 关联的可保存面板
     */
    ClosePromptListener(SavableJPanel panel) {
        this.panel = Objects.requireNonNull(panel);
    }

    final SavableJPanel panel;

    @Override
    public final void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException {
        if (evt.getPropertyName().equals(JInternalFrame.IS_CLOSED_PROPERTY)
                && evt.getNewValue().equals(Boolean.TRUE)) {
            if (panel.isDirty() && panel.isPromptToSave()) {
                // 面板有未保存的修改且允许提示保存
                SavePromptHandler dontShowHandler = null;
                // The extra "don't show again" handler is passed only when the panel asks for it;
                // otherwise the dialog receives null.
                if (panel.showDontShowPrompt()) {
                    dontShowHandler = new SavePromptHandler(this);
                }

                Object[] options = {"Save", "Don't Save", "Cancel"};
                int action =
                        ExtendedJOptionPane.showOptionDialog(
                                panel,
                                "There are unsaved changes to \"" + panel.getName() + "\".\n"
                                + "Do you wish to save changes?",
                                "Unsaved Changes",
                                JOptionPane.YES_NO_CANCEL_OPTION,
                                JOptionPane.WARNING_MESSAGE,
                                null,
                                options,
                                options[0],
                                dontShowHandler);

                // Index 0 is Save and 1 is Don't Save. Any other result, such as Cancel at index
                // 2, vetoes the close. A save that returns false also keeps the frame open.
                if (action == 0) {
                    // 用户选择保存
                    if (!panel.save(false)) {
                        throw new PropertyVetoException("Cancelled", evt);
                    }
                } else if (action != 1) {
                    // 用户取消了操作
                    throw new PropertyVetoException("Cancelled", evt);
                }
            }

            // 调用面板的关闭方法，返回 false 时否决关闭
            if (!panel.close()) {
                // close() also runs for clean panels and after Save or Don't Save, so a panel can
                // still refuse at this point.
                throw new PropertyVetoException("Cancelled", evt);
            }
        }
    }
}
