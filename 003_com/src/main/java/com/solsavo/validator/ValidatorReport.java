/*
 * Base class for validator response parsers: parse fills the two lists, which start empty and are
 * read through generated getters once parsing is done.
 */
package com.solsavo.validator;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/**
 * Abstract {@link ValidatorReport} for building validation report parsers.
 *
 */
abstract class ValidatorReport {

    @Getter
    protected List< ValidatorMessage> errors = new ArrayList< ValidatorMessage>();

    @Getter
    protected List< ValidatorMessage> warnings = new ArrayList< ValidatorMessage>();

    public abstract void parse(URL url, String source) throws ValidatorException, IOException;

}
