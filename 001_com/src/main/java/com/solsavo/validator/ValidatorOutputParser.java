/*
 * Parses validator output line by line into messages, putting error and non-document-error lines
 * into errors and all others into warnings. A malformed line throws ValidatorException, and
 * messages from earlier lines stay in the lists.
 */
package com.solsavo.validator;

import java.net.URL;

public final class ValidatorOutputParser extends ValidationReport {

  @Override
  public final void parse(URL url, String response) throws ValidatorException {
    // Needed because splitting empty text gives one empty line, which would fail the separator
    // checks and throw.
    if (response.length() == 0) {
      return;
    }
    for (String line : response.split("\n")) {
      final int urlSep;
      // A quoted location may contain colons, so the separator must directly follow the closing
      // quote.
      if (line.startsWith("\"")) {
        int closingQuote = line.indexOf('"', 1);
        if (closingQuote == -1) {
          throw new ValidatorException("Invalid line (no closing quote): " + line);
        }
        if (closingQuote + 1 < line.length() && line.charAt(closingQuote + 1) == ':') {
          urlSep = closingQuote + 1;
        } else {
          throw new ValidatorException("Invalid line (no separator after quote); " + line);
        }
      } else {
        urlSep = line.indexOf(':');
        if (urlSep == -1) {
          throw new ValidatorException("Invalid line (no separators): " + line);
        }
      }
      final int lineTypeSep = line.indexOf(": ");
      if (lineTypeSep == -1) {
        throw new ValidatorException("Invalid line (no type): " + line);
      }
      final int typeMsgSep = line.indexOf(": ", lineTypeSep + 2);
      if (typeMsgSep == -1) {
        throw new ValidatorException("Invalid line (no message): " + line);
      }
      ValidatorMessage message;
      final String type = line.substring(lineTypeSep + 2, typeMsgSep);
      // Only the type text up to its first space decides the kind, so any other first word becomes
      // a warning.
      final int firstSpace = type.indexOf(' ');
      final String typeWord = type.substring(0, (firstSpace != -1 ? firstSpace : type.length()));
      if ("error".equals(typeWord) || "non-document-error".equals(typeWord)) {
        message = new ValidatorMessage(ValidatorMessage.Type.ERROR);
      } else {
        message = new ValidatorMessage(ValidatorMessage.Type.WARNING);
      }

      if (urlSep != lineTypeSep) {
        String lineColumn = line.substring(urlSep + 1, lineTypeSep);
        int lineEnd = lineColumn.indexOf('-');
        if (lineEnd == -1) {
          lineEnd = lineColumn.length();
        }
        int columnSep = lineColumn.indexOf('.');
        // A dot at or after the dash is ignored, so only the line is set. Non-digit text makes
        // Integer.valueOf throw NumberFormatException rather than ValidatorException.
        if (columnSep == -1 || columnSep >= lineEnd) {
          message.setLine(Integer.valueOf(lineColumn.substring(0, lineEnd)));
        } else {
          message.setLine(Integer.valueOf(lineColumn.substring(0, columnSep)));
          message.setColumn(Integer.valueOf(lineColumn.substring(columnSep + 1, lineEnd)));
        }
      }

      message.setDetail(line.substring(typeMsgSep + 2));
      if (message.getType() == ValidatorMessage.Type.ERROR) {
        errors.add(message);
      } else {
        warnings.add(message);
      }
    }
  }
}
