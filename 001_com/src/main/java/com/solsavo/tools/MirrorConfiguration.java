/*
 * Holds the mirror tool's settings, extending a configuration that selects hosts with a save path.
 * The tool counts as enabled only when the base class enables it and a save path is set. The
 * setter turns an empty string into null, so an empty path counts as unset. Equality and hashing
 * add the save path to the base class's state.
 */
package com.solsavo.tools;

import com.solsavo.tools.lib.AbstractSelectedHostsToolConfiguration;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class MirrorConfiguration extends AbstractSelectedHostsToolConfiguration {

    private String savePath;

    @Override
    public boolean isToolEnabled() {
        // An empty path never reaches this check as "" because the setter maps it to null; so
        // setSavePath("") disables the tool.
        return super.isToolEnabled() && savePath != null;
    }

    public void setSavePath(String savePath) {
        if (savePath != null && savePath.length() == 0) {
            this.savePath = null;
        } else {
            this.savePath = savePath;
        }
    }

    @Override
    public String toString() {
        return "MirrorTool.MirrorConfiguration(savePath=" + getSavePath() + ")";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof MirrorConfiguration other)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        String thisSavePath = getSavePath();
        String otherSavePath = other.getSavePath();
        // Null-safe: two unset paths compare equal.
        if (thisSavePath == null ? otherSavePath != null : !thisSavePath.equals(otherSavePath)) {
            return false;
        }
        return true;
    }

    @Override
    protected final boolean canEqual(Object o) {
        return o instanceof MirrorConfiguration;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        String thisSavePath = getSavePath();
        // An unset path contributes 43 in place of its hash.
        return result * 59 + (thisSavePath == null ? 43 : thisSavePath.hashCode());
    }
}
