package com.solsavo.gui;

import com.solsavo.SessionFileManager;
import com.solsavo.Strings_;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileActionsMenu extends SessionFileManager {

    /**
     * The logger name differs from this class's name, so log settings must use that name.
     */
    static final Logger log = LoggerFactory.getLogger("com.solsavo.gui.CharlesGUIFileManager");

    /**
     * Both actions are bound to this manager.
     */
    public final OpenAction openAction = new OpenAction(this, Strings_.ACTION_OPEN_NAME, Strings_.ACTION_OPEN_BLURB);
    public final ImportAction importAction = new ImportAction(this, Strings_.ACTION_IMPORT_NAME, Strings_.ACTION_IMPORT_BLURB);

}
