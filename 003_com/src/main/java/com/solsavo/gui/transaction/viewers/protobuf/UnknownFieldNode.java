package com.solsavo.gui.transaction.viewers.protobuf;

import com.google.protobuf.ByteString;
import com.google.protobuf.TextFormat;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.WireFormat;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.Generated;

public final class UnknownFieldNode extends AbstractProtobufNode {
   private final UnknownFieldSet.Field field;
   private ProtobufTreeModel model;
   private final String typeSummary;
   private final String value;

   public UnknownFieldNode(final ProtobufTreeModel model, final ProtobufNode parent, final String name, final UnknownFieldSet.Field field) {
      super(Objects.requireNonNull(model), parent, name);
      this.model = model;
      this.field = field;
      List<Long> varints = field.getVarintList();
      List<Integer> fixed32s = field.getFixed32List();
      List<Long> fixed64s = field.getFixed64List();
      List<ByteString> lengthDelimited = field.getLengthDelimitedList();
      List<UnknownFieldSet> groups = field.getGroupList();
      String summary = null;
      // stops at the second kind of value found
      detect: {
         if (!varints.isEmpty()) {
            if (varints.size() > 1) {
               summary = "Repeating Varint";
            } else {
               summary = "Varint";
            }
         }

         if (!fixed32s.isEmpty()) {
            if (summary != null) {
               summary = "Mixed types";
               break detect;
            }

            if (fixed32s.size() > 1) {
               summary = "Repeating 32-bit";
            } else {
               summary = "32-bit";
            }
         }

         if (!fixed64s.isEmpty()) {
            if (summary != null) {
               summary = "Mixed types";
               break detect;
            }

            if (fixed64s.size() > 1) {
               summary = "Repeating 64-bit";
            } else {
               summary = "64-bit";
            }
         }

         if (!lengthDelimited.isEmpty()) {
            if (summary != null) {
               summary = "Mixed types";
               break detect;
            }

            if (lengthDelimited.size() > 1) {
               summary = "Repeating length-delimited";
            } else {
               summary = "Length-delimited";
            }
         }

         if (!groups.isEmpty()) {
            if (summary != null) {
               summary = "Mixed types";
               break detect;
            }

            if (groups.size() > 1) {
               summary = "Repeating sub-message";
            } else {
               summary = "Sub-message";
            }
         }
      }

      this.typeSummary = summary;
      int count;
      if ((count = this.valueCount()) == 0) {
         if ((count = this.field.getGroupList().size()) > 1) {
            this.value = count + " repeats";
         } else {
            this.value = "";
         }
      } else if (count == 1) {
         if (this.field.getVarintList().size() == 1) {
            this.value = formatValue(WireFormat.WIRETYPE_VARINT, this.field.getVarintList().get(0));
         } else if (this.field.getFixed32List().size() == 1) {
            this.value = formatValue(WireFormat.WIRETYPE_FIXED32, this.field.getFixed32List().get(0));
         } else if (this.field.getFixed64List().size() == 1) {
            this.value = formatValue(WireFormat.WIRETYPE_FIXED64, this.field.getFixed64List().get(0));
         } else if (this.field.getLengthDelimitedList().size() == 1) {
            this.value = formatValue(WireFormat.WIRETYPE_LENGTH_DELIMITED, this.field.getLengthDelimitedList().get(0));
         } else {
            this.value = "";
         }
      } else {
         this.value = count + " repeats";
      }
   }

   // number of non-group values
   private int valueCount() {
      return this.field.getVarintList().size() + this.field.getFixed32List().size() + this.field.getFixed64List().size() + this.field.getLengthDelimitedList().size();
   }

   private static String formatValue(final int tag, final Object fieldValue) {
      StringBuilder builder = new StringBuilder();

      try {
         TextFormat.printUnknownFieldValue(tag, fieldValue, builder);
      } catch (IOException e) {
      }

      return builder.toString();
   }

   @Override
   public final String getValue() {
      return this.value;
   }

   @Override
   public final String getText() {
      return this.value;
   }

   @Override
   public final boolean isLeaf() {
      return this.field.getGroupList().size() == 0 ? this.valueCount() <= 1 : false;
   }

   @Override
   public final int getChildCount() {
      int groupCount;
      if ((groupCount = this.field.getGroupList().size()) == 0) {
         int count = this.valueCount();
         return count > 1 ? count : 0;
      }

      if (groupCount == 1) {
         return this.field.getGroupList().get(0).asMap().size();
      }

      return groupCount;
   }

   @Override
   protected final ProtobufNode[] createChildren() {
      int groupCount;
      if ((groupCount = this.field.getGroupList().size()) == 0) {
         int count;
         if ((count = this.valueCount()) == 1) {
            return ProtobufTreeModel.EMPTY_NODES;
         }

         ProtobufNode[] children = new ProtobufNode[count];
         int i = 0;
         for (Long varint : this.field.getVarintList()) {
            children[i] = new ProtobufLeafNode(this.model, this, "[" + i + "]", "Varint", formatValue(WireFormat.WIRETYPE_VARINT, varint));
            i++;
         }

         for (Long fixed64 : this.field.getFixed64List()) {
            children[i] = new ProtobufLeafNode(this.model, this, "[" + i + "]", "64-bit", formatValue(WireFormat.WIRETYPE_FIXED64, fixed64));
            i++;
         }

         for (ByteString bytes : this.field.getLengthDelimitedList()) {
            children[i] = new ProtobufLeafNode(this.model, this, "[" + i + "]", "Length-delimited", formatValue(WireFormat.WIRETYPE_LENGTH_DELIMITED, bytes));
            i++;
         }

         for (Integer fixed32 : this.field.getFixed32List()) {
            children[i] = new ProtobufLeafNode(this.model, this, "[" + i + "]", "32-bit", formatValue(WireFormat.WIRETYPE_FIXED32, fixed32));
            i++;
         }

         return children;
      } else if (groupCount == 1) {
         Map<Integer, UnknownFieldSet.Field> fields;
         ProtobufNode[] children = new ProtobufNode[(fields = this.field.getGroupList().get(0).asMap()).size()];
         int i = 0;
         for (Map.Entry<Integer, UnknownFieldSet.Field> entry : fields.entrySet()) {
            children[i++] = new UnknownFieldNode(this.model, this, String.valueOf(entry.getKey()), entry.getValue());
         }

         return children;
      } else {
         ProtobufNode[] children = new ProtobufNode[groupCount];
         int i = 0;
         for (UnknownFieldSet group : this.field.getGroupList()) {
            children[i] = new UnknownFieldsNode(this.model, this, "[" + i + "]", "Sub-message", group);
            i++;
         }

         return children;
      }
   }

   public final void dispose() {
   }

   @Override
   @Generated
   public final String getTypeSummary() {
      return this.typeSummary;
   }
}
