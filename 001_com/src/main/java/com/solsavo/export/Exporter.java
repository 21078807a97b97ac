package com.solsavo.export;

import com.solsavo.model.Session2;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public interface Exporter {

	public void export(Session2 session, OutputStream out) throws IOException;

	public void export(Session2 session, File dest) throws IOException;

	public String getFormatName();

	public String getDescription();

}
