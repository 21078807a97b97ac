/*
 * Tree node for one protobuf unknown field, whose values may be varints, fixed 32- or 64-bit
 * numbers, length-delimited bytes or groups. The constructor derives a title from which wire-type
 * lists are non-empty and a summary from the count of non-group values. getChildCount and
 * createChildren split the field the same way: one PrimitiveFieldNode per value when there are
 * several plain values, a nested UnknownFieldNode per field when there is a single group, and an
 * UnknownFieldsNode per group when there are several. Values are rendered with
 * TextFormat.printUnknownFieldValue.
 */
package com.solsavo.gui.transaction.viewers.protobuf;

import com.google.protobuf.ByteString;
import com.google.protobuf.TextFormat;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.WireFormat;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import lombok.Getter;

public final class UnknownFieldNode extends AbstractViewerNode {
  /**
   * Kept so that child nodes can be built lazily against the same model.
   */
  private ProtobufTreeModel treeModel;
  private final UnknownFieldSet.Field unknownField;
  private final String summary;
  @Getter
  private final String title;

  public UnknownFieldNode(
      ProtobufTreeModel treeModel,
      ViewerNode parent,
      String name,
      UnknownFieldSet.Field unknownField) {
    super(treeModel, parent, name);

    this.treeModel = treeModel;
    this.unknownField = unknownField;

    List<?> varInt = unknownField.getVarintList();
    List<?> fixed32 = unknownField.getFixed32List();
    List<?> fixed64 = unknownField.getFixed64List();
    List<?> lengthDelimited = unknownField.getLengthDelimitedList();
    List<?> group = unknownField.getGroupList();

    // Stays null when every list is empty.
    String title = null;
    if (!varInt.isEmpty()) {
      title = varInt.size() > 1 ? "Repeating Varint" : "Varint";
    }
    if (!fixed32.isEmpty()) {
      if (title != null) {
        // Any second non-empty kind forces "Mixed types". For example, one varint plus one fixed32
        // gives "Mixed types", while three varints alone give "Repeating Varint".
        title = "Mixed types";
      } else {
        title = fixed32.size() > 1 ? "Repeating 32-bit" : "32-bit";
      }
    }
    if (!fixed64.isEmpty()) {
      if (title != null) {
        title = "Mixed types";
      } else {
        title = fixed64.size() > 1 ? "Repeating 64-bit" : "64-bit";
      }
    }
    if (!lengthDelimited.isEmpty()) {
      if (title != null) {
        title = "Mixed types";
      } else {
        title = lengthDelimited.size() > 1 ? "Repeating length-delimited" : "Length-delimited";
      }
    }
    if (!group.isEmpty()) {
      if (title != null) {
        title = "Mixed types";
      } else {
        title = group.size() > 1 ? "Repeating sub-message" : "Sub-message";
      }
    }

    this.title = title;

    // Groups are not counted here; they are handled by their own branch.
    int valueCount = countValues();
    if (valueCount == 0) {
      // Covers a field with only groups, or with nothing at all. Two groups give "2 repeats", and
      // one group gives an empty summary.
      int repeats = unknownField.getGroupList().size();
      summary = repeats > 1 ? repeats + " repeats" : "";
    } else if (valueCount == 1) {
      // Exactly one value exists, so the first list of size one holds it.
      if (unknownField.getVarintList().size() == 1) {
        summary = formatValue(WireFormat.WIRETYPE_VARINT, unknownField.getVarintList().get(0));
      } else if (unknownField.getFixed32List().size() == 1) {
        summary = formatValue(WireFormat.WIRETYPE_FIXED32, unknownField.getFixed32List().get(0));
      } else if (unknownField.getFixed64List().size() == 1) {
        summary = formatValue(WireFormat.WIRETYPE_FIXED64, unknownField.getFixed64List().get(0));
      } else if (unknownField.getLengthDelimitedList().size() == 1) {
        summary = formatValue(WireFormat.WIRETYPE_LENGTH_DELIMITED, unknownField.getLengthDelimitedList().get(0));
      } else {
        summary = "";
      }
    } else {
      // For example, two varints and one fixed64 give "3 repeats"; any groups are ignored in this
      // count.
      summary = valueCount + " repeats";
    }
  }

  private int countValues() {
    return unknownField.getVarintList().size() +
        unknownField.getFixed32List().size() +
        unknownField.getFixed64List().size() +
        unknownField.getLengthDelimitedList().size();
  }

  /**
   * An IOException from the printer is swallowed, and whatever text was appended so far is
   * returned.
   */
  private static String formatValue(int wiretype, Object value) {
    final StringBuilder editableValue = new StringBuilder();
    try {
      TextFormat.printUnknownFieldValue(wiretype, value, editableValue);
    } catch (IOException ignored) {
    }

    return editableValue.toString();
  }

  @Override
  public final String getSummary() {
    return summary;
  }

  @Override
  public final String getText() {
    return summary;
  }

  @Override
  public final boolean isEditable() {
    // Only a field with no groups and at most one plain value is editable, which matches the cases
    // where the summary shows the value itself.
    return unknownField.getGroupList().size() == 0 && countValues() <= 1;
  }

  @Override
  public final void refresh() {
  }

  @Override
  public final int getChildCount() {
    // Must agree with the array length that createChildren returns for each case.
    int groupCount = unknownField.getGroupList().size();
    if (groupCount == 0) {
      int valueCount = countValues();
      // A single value appears in the summary, so it yields no children, just as createChildren
      // does.
      return valueCount > 1 ? valueCount : 0;
    }

    // A single group shows its fields directly
    if (groupCount == 1) {
      return unknownField.getGroupList().get(0).asMap().size();
    }

    return groupCount;
  }

  @Override
  protected final ViewerNode[] createChildren() {
    // When any group exists, the plain values get no child nodes; only the groups are expanded.
    int groupCount = unknownField.getGroupList().size();
    if (groupCount == 0) {
      int valueCount = countValues();
      // A single value is shown in the summary, so it has no children
      if (valueCount == 1) {
        return ProtobufTreeModel.EMPTY_NODES;
      }

      // Indices run across the lists in the order varint, fixed64, length-delimited, fixed32. For
      // example, one varint and two fixed32 values become [0] Varint, [1] 32-bit and [2] 32-bit.
      ViewerNode[] nodes = new ViewerNode[valueCount];
      int index = 0;
      for (Long value : unknownField.getVarintList()) {
        final String name = "[" + index + "]";
        nodes[index++] = new PrimitiveFieldNode(
            treeModel,
            this,
            name,
            "Varint",
            formatValue(WireFormat.WIRETYPE_VARINT, value));
      }

      for (Long value : unknownField.getFixed64List()) {
        final String name = "[" + index + "]";
        nodes[index++] = new PrimitiveFieldNode(
            treeModel,
            this,
            name,
            "64-bit",
            formatValue(WireFormat.WIRETYPE_FIXED64, value));
      }

      for (ByteString value : unknownField.getLengthDelimitedList()) {
        final String name = "[" + index + "]";
        nodes[index++] = new PrimitiveFieldNode(
            treeModel,
            this,
            name,
            "Length-delimited",
            formatValue(WireFormat.WIRETYPE_LENGTH_DELIMITED, value));
      }

      for (Integer value : unknownField.getFixed32List()) {
        final String name = "[" + index + "]";
        nodes[index++] = new PrimitiveFieldNode(
            treeModel,
            this,
            name,
            "32-bit",
            formatValue(WireFormat.WIRETYPE_FIXED32, value));
      }
      return nodes;
    } else if (groupCount == 1) {
      // Each child is named by its field number, and there are as many children as getChildCount
      // reports for a single group.
      Map<Integer, UnknownFieldSet.Field> map = unknownField.getGroupList().get(0).asMap();
      ViewerNode[] nodes = new ViewerNode[map.size()];
      int index = 0;
      for (Map.Entry<Integer, UnknownFieldSet.Field> entry : map.entrySet()) {
        nodes[index++] = new UnknownFieldNode(treeModel, this, String.valueOf(entry.getKey()), entry.getValue());
      }
      return nodes;
    } else {
      // Each group becomes a "Sub-message" node named by its position, such as [0] or [1].
      ViewerNode[] nodes = new ViewerNode[groupCount];
      int index = 0;
      for (final UnknownFieldSet value : unknownField.getGroupList()) {
        final String name = "[" + index + "]";
        nodes[index] = new UnknownFieldsNode(treeModel, this, name, "Sub-message", value);
        index++;
      }
      return nodes;
    }
  }
}
