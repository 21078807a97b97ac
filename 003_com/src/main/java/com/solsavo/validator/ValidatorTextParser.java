/*
 * Parses a validator's plain-text output, one finding per line, into ValidatorMessage objects
 * added to the inherited errors and warnings lists. Each line is split at colons and ": " to find
 * the source, an optional location and the type word. A malformed line aborts the whole parse with
 * ValidatorException, leaving messages from earlier lines already added.
 */
package com.solsavo.validator;

import com.solsavo.validator.ValidatorMessage.Type;

import java.net.URL;

public final class ValidatorTextParser extends ValidatorReport
{
    @Override
    public final void parse(URL resource, String content) throws ValidatorException
    {
        // Without this, splitting empty content gives one empty line, which would throw for having
        // no separators.
        if (content.length() == 0) {
            return;
        }
        for (String line : content.split("\n")) {
            int typeIndex;
            int firstColonIndex;
            // Expected form: source:line.column-...: type: message, where the source may be quoted and the location may be omitted
            if (line.startsWith("\"")) {
                int secondQuoteIndex = line.indexOf('"', 1);
                if (secondQuoteIndex == -1) {
                    throw new ValidatorException("Invalid line (no closing quote): " + line);
                }
                if (secondQuoteIndex + 1 >= line.length() || line.charAt(secondQuoteIndex + 1) != ':') {
                    throw new ValidatorException("Invalid line (no separator after quote); " + line);
                }
                // The colon right after the closing quote ends the source, so colons inside a
                // quoted source are not taken as separators.
                firstColonIndex = secondQuoteIndex + 1;
            } else {
                firstColonIndex = line.indexOf(':');
                if (firstColonIndex == -1) {
                    throw new ValidatorException("Invalid line (no separators): " + line);
                }
            }
            // With no location, as in "file: error: msg", the ": " starts at the first colon, so
            // typeIndex equals firstColonIndex (4 here).
            typeIndex = line.indexOf(": ", firstColonIndex);
            if (typeIndex == -1) {
                throw new ValidatorException("Invalid line (no type): " + line);
            }
            int sepIndex = line.indexOf(": ", typeIndex + 2);
            if (sepIndex == -1) {
                throw new ValidatorException("Invalid line (no message): " + line);
            }
            String typeText = line.substring(typeIndex + 2, sepIndex);
            // Keeps only the first word of the type text, so "error extra" is read as "error".
            typeText = typeText.substring(0, typeText.indexOf(' ') != -1 ? typeText.indexOf(' ') : typeText.length());

            ValidatorMessage message;
            // Any other type word, known or not, becomes a warning.
            if ("error".equals(typeText) || "non-document-error".equals(typeText)) {
                message = new ValidatorMessage(Type.ERROR);
            } else {
                message = new ValidatorMessage(Type.WARNING);
            }
            if (firstColonIndex != typeIndex) {
                String lineCol = line.substring(firstColonIndex + 1, typeIndex);
                int lineColSectionEnd = lineCol.indexOf('-') != -1 ? lineCol.indexOf('-') : lineCol.length();
                int commaIndex = lineCol.indexOf('.');
                if (commaIndex == -1 || commaIndex >= lineColSectionEnd) {
                    message.setLine(Integer.valueOf(lineCol.substring(0, lineColSectionEnd)));
                } else {
                    message.setLine(Integer.valueOf(lineCol.substring(0, commaIndex)));
                    message.setColumn(Integer.valueOf(lineCol.substring(commaIndex + 1, lineColSectionEnd)));
                }
            }
            message.setMessage(line.substring(sepIndex + 2));

            if (message.getType() == Type.ERROR) {
                errors.add(message);
            } else {
                warnings.add(message);
            }
        }
    }
}
