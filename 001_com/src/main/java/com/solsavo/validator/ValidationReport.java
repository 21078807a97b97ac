/*
 * Base for output parsers: a subclass's parse fills the shared errors and warnings lists, which
 * Lombok getters expose to callers.
 */
package com.solsavo.validator;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

@Getter
abstract class ValidationReport {

  protected List<ValidatorMessage> errors = new ArrayList<ValidatorMessage>();
  protected List<ValidatorMessage> warnings = new ArrayList<ValidatorMessage>();

  public abstract void parse(URL url, String output) throws ValidatorException, IOException;
}
