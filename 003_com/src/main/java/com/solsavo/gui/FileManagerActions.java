package com.solsavo.gui;

import com.solsavo.SessionFileImporter;
import com.solsavo.Strings_;

import lombok.Generated;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileManagerActions extends SessionFileImporter {

	@Generated
	static final Logger log = LoggerFactory.getLogger("com.solsavo.gui.CharlesGUIFileManager");

	public final OpenFileAction openAction = new OpenFileAction(this, Strings_.ACTION_OPEN_NAME,
			Strings_.ACTION_OPEN_BLURB);
	public final ImportFileAction importAction = new ImportFileAction(this, Strings_.ACTION_IMPORT_NAME,
			Strings_.ACTION_IMPORT_BLURB);

	public FileManagerActions() {
	}

}
