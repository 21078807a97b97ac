/*
 * Describes class traits. The class name is stored as the inherited string value, alongside
 * dynamic and externalizable flags and an ordered list of sealed member names. Members are
 * appended with addSealedMember and read back by position or by name. Equality and hashing cover
 * the name, both flags and the member list in order.
 */
package com.elnera;

import java.util.ArrayList;
import java.util.List;

public final class TraitsInfo extends BaseAmfValue {
  private boolean dynamic;
  private boolean externalizable;
  private final List<String> sealedMembers = new ArrayList<String>();

  public TraitsInfo(String className, boolean dynamic, boolean externalizable) {
    super(className);
    this.dynamic = dynamic;
    this.externalizable = externalizable;
  }

  /**
   * Members keep insertion order, and duplicates are kept, so getSealedMember(i) returns the i-th
   * name added.
   */
  public final void addSealedMember(String sealedMember) {
    sealedMembers.add(sealedMember);
  }

  /**
   * The class name.
   */
  public final String getName() {
    return getValue();
  }

  @Override
  public final boolean isExternalizable() {
    // Replaces the inherited constant true with the flag given to the constructor.
    return externalizable;
  }

  public final boolean isDynamic() {
    return dynamic;
  }

  public final int getSealedMemberCount() {
    return sealedMembers.size();
  }

  public final String getSealedMember(int i) {
    return sealedMembers.get(i);
  }

  public final boolean hasSealedMember(String member) {
    // Performs a linear search using String.equals.
    return sealedMembers.contains(member);
  }

  @Override
  public final int hashCode() {
    final int prime = 31;

    // 1231 and 1237 are the same constants Boolean.hashCode uses for true and false. The member
    // list's hash changes whenever a member is added, so adding members after the object is placed
    // in a hash-based collection alters its hash.
    int result = super.hashCode();
    result = prime * result + (externalizable ? 1231 : 1237);
    result = prime * result + (dynamic ? 1231 : 1237);
    result = prime * result + (sealedMembers == null ? 0 : sealedMembers.hashCode());
    return result;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!super.equals(obj)) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    TraitsInfo other = (TraitsInfo) obj;
    if (externalizable != other.externalizable) {
      return false;
    }
    if (dynamic != other.dynamic) {
      return false;
    }
    if (sealedMembers == null) {
      if (other.sealedMembers != null) {
        return false;
      }
    } else if (!sealedMembers.equals(other.sealedMembers)) {
      return false;
    }
    return true;
  }
}
