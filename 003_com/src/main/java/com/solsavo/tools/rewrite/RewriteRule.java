/*
 * Holds one rewrite rule as an integer type code, match and replacement strings, and flags, with
 * Lombok supplying a no-args constructor, setters and most getters. Type codes map to display
 * names through two parallel static arrays, and getTypeName, describe and toString turn a rule
 * into display text. matchesRequest and matchesResponse fix the direction for URL-type codes (4–6,
 * 8–10) and for code 11, and use the request and response flags for every other type. initPhase
 * and computeEffective derive phaseOrder and effective, and both values take part in equals and
 * hashCode.
 */
package com.solsavo.tools.rewrite;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
@Setter
public class RewriteRule implements Cloneable {
    // type codes, in the same order as typeNames
    private static final int[] typeCodes = new int[]{1, 3, 2, 4, 5, 6, 8, 9, 10, 11, 7};
    /**
     * Entry i names code typeCodes[i]; for example, index 1 pairs code 3 with "Modify Header".
     * getTypeNames hands out this array itself.
     */
    private static final String[] typeNames = new String[]{"Add Header", "Modify Header", "Remove Header", "Host", "Path", "URL", "Add Query Param", "Modify Query Param", "Remove Query Param", "Response Status", "Body"};

    @Getter private boolean enabled;
    @Getter private int type; // 规则类型
    @Getter private String headerName; // header 名

    @Getter private String source;
    @Getter private boolean responseMatch;
    @Getter private boolean regexEnabled;
    private boolean request;
    private boolean response;
    @Getter private String targetName;
    @Getter private String target;
    @Getter private boolean caseInsensitive;
    @Getter private boolean wildcard;
    @Getter private boolean modified;
    /**
     * Cache for computeEffective, where null means not yet computed; a value stored through the
     * setter is returned as is.
     */
    @Getter(AccessLevel.PACKAGE) private Boolean effective;
    /**
     * 0 means unset; initPhase replaces it with 1 or 2.
     */
    @Getter private int phaseOrder;

    /**
     * Acts only while phaseOrder is still 0, so an order that was already set is kept. Body rules
     * (7) get phase 2 and all other types get phase 1, and a non-Body rule with regex enabled is
     * also marked modified. For example, a Host rule (4) with regex on ends with phaseOrder 1 and
     * modified true.
     */
    public final void initPhase() {
        if (this.phaseOrder == 0) {
            if (this.type == 7)
                this.phaseOrder = 2;
            else
                this.phaseOrder = 1;

            if (this.regexEnabled && this.type != 7) {
                this.modified = true;
            }
        }

    }

    /**
     * Codes 1, 3, 2, 8, 9, 10 and 11 get short labels from the switch. Other codes fall back to
     * the typeNames label, so 4 gives "Host" and 7 gives "Body", and a code in neither place gives
     * "Unknown".
     */
    public final String getTypeName() {
        switch (this.type) {
            case 1:
                return "Append";
            case 3:
                return "Modify";
            case 2:
                return "Remove";
            case 8:
                return "Append Query";
            case 9:
                return "Modify Query";
            case 10:
                return "Remove Query";
            case 11:
                return "Status";
        }

        var name = typeLabel(this.type);
        if (name != null)
            return name;
        return "Unknown";
    }

    /**
     * Builds a "from -> to" summary. Host, Path, URL (4–6) and Body (7) show only source and
     * target, while other types put the header name and target name with a colon before their
     * values, and Remove Header (2) stops after the source. The arrow appears only when something
     * precedes it. For example, headerName "Accept", source "a", targetName "Accept" and target
     * "b" on a Modify Header rule give "Accept:a -> Accept:b".
     */
    public final String describe() {
        var ruleText = new StringBuilder();
        var hasData = false;
        if (this.type != 4 && this.type != 5 && this.type != 6) {
            if (this.type == 7) {
                if (this.source != null && this.source.length() > 0) {
                    ruleText.append(this.source);
                    hasData = true;
                }

                if (hasData) {
                    ruleText.append(" -> ");
                }

                if (this.target != null && this.target.length() > 0) {
                    ruleText.append(this.target);
                }
            } else {
                if (this.headerName != null && this.headerName.length() > 0) {
                    ruleText.append(this.headerName);
                    ruleText.append(':');
                    hasData = true;
                }

                if (this.source != null && this.source.length() > 0) {
                    ruleText.append(this.source);
                    hasData = true;
                }

                if (this.type != 2) {
                    if (hasData) {
                        ruleText.append(" -> ");
                    }

                    if (this.targetName != null && this.targetName.length() > 0) {
                        ruleText.append(this.targetName);
                        ruleText.append(':');
                    }

                    if (this.target != null && this.target.length() > 0) {
                        ruleText.append(this.target);
                    }
                }
            }
        } else {
            if (this.source != null && this.source.length() > 0) {
                ruleText.append(this.source);
                hasData = true;
            }

            if (hasData) {
                ruleText.append(" -> ");
            }

            if (this.target != null && this.target.length() > 0) {
                ruleText.append(this.target);
            }
        }

        return ruleText.toString();
    }

    /**
     * Unlike describe, this starts with the typeNames label and ": ", and uses the header-name and
     * target-name layout for every type. typeLabel's null for an unknown code is appended as the
     * text "null".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(typeLabel(type)).append(": ");
        boolean b = false;
        if (headerName != null && headerName.length() > 0) {
            sb.append(headerName).append(':');
            b = true;
        }
        if (source != null && source.length() > 0) {
            sb.append(source);
            b = true;
        }
        if (type != 2) {
            if (b) {
                sb.append(" -> ");
            }
            if (targetName != null && targetName.length() > 0) {
                sb.append(targetName).append(':');
            }
            if (target != null && target.length() > 0) {
                sb.append(target);
            }
        }
        if (sb.length() == 0) {
            sb.append("<Empty Rule>");
        }
        return sb.toString();
    }

    public static String[] getTypeNames() {
        return typeNames;
    }

    /**
     * Compares with ==, so only the String objects held in typeNames, such as those from
     * getTypeNames, match; an equal but separate string gives -1.
     */
    public static int typeOf(String typeName) {
        for(int i = 0; i < typeNames.length; ++i) {
            if (typeName == typeNames[i]) {
                return typeCodes[i];
            }
        }

        return -1;
    }

    /**
     * Reverse lookup by index: 7 gives "Body", while a code outside typeCodes, such as 0, gives
     * null.
     */
    public static String typeLabel(int typeCode) {
        for(int i = 0; i < typeCodes.length; ++i) {
            if (typeCode == typeCodes[i]) {
                return typeNames[i];
            }
        }

        return null;
    }

    /**
     * Object.clone copies every field by reference, and every field is a primitive or an immutable
     * String or Boolean. The catch covers the checked exception, which Object.clone throws only
     * for classes that do not implement Cloneable.
     */
    public final RewriteRule copy() {
        try {
            return (RewriteRule) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * URL-type codes (4–6, 8–10) always apply to requests and Response Status (11) never does;
     * other types follow the request flag.
     */
    public boolean matchesRequest() {
        switch (this.type) {
            case 4:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
                return true;
            case 11:
                return false;
            default:
                return this.request;
        }
    }

    /**
     * Mirrors matchesRequest: URL-type codes never apply to responses, 11 always does, and other
     * types follow the response flag.
     */
    public boolean matchesResponse() {
        switch (this.type) {
            case 4:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
                return false;
            case 11:
                return true;
            default:
                return this.response;
        }
    }

    /**
     * Computed on the first call and cached in effective. Body rules (7) are true, URL-type rules
     * are true only when regex is off, and every other type is false. For example, a Path rule
     * with regexEnabled gives false, and so does any Modify Header rule.
     */
    public final boolean computeEffective() {
        if (this.effective == null) {
            Boolean status;
            if (this.type == 7) {
                status = true;
            } else {
                boolean dynamicUrl;
                byte urlRuleFlag;
                switch (this.type) {
                    case 4:
                    case 5:
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                        urlRuleFlag = 1;
                        break;
                    default:
                        urlRuleFlag = 0;
                }

                dynamicUrl = (byte) urlRuleFlag != 0;

                if (dynamicUrl && !this.regexEnabled) {
                    status = true;
                } else {
                    status = false;
                }
            }

            this.effective = status;
        }

        return this.effective;
    }

    /**
     * Direction is compared through matchesRequest and matchesResponse rather than the raw flags,
     * so URL-type or status rules that differ only in those flags are equal. Because effective and
     * phaseOrder are compared, a rule and its copy taken before computeEffective or initPhase can
     * compare unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof RewriteRule other)) {
            return false;
        }
        if (isEnabled() != other.isEnabled()) {
            return false;
        }
        if (getType() != other.getType()) {
            return false;
        }
        if (isResponseMatch() != other.isResponseMatch()) {
            return false;
        }
        if (isRegexEnabled() != other.isRegexEnabled()) {
            return false;
        }
        if (matchesRequest() != other.matchesRequest()) {
            return false;
        }
        if (matchesResponse() != other.matchesResponse()) {
            return false;
        }
        if (isCaseInsensitive() != other.isCaseInsensitive()) {
            return false;
        }
        if (isWildcard() != other.isWildcard()) {
            return false;
        }
        if (isModified() != other.isModified()) {
            return false;
        }
        if (getPhaseOrder() != other.getPhaseOrder()) {
            return false;
        }
        Boolean thisEffective = getEffective();
        Boolean otherEffective = other.getEffective();
        if (thisEffective == null ? otherEffective != null : !thisEffective.equals(otherEffective)) {
            return false;
        }
        String thisHeaderName = getHeaderName();
        String otherHeaderName = other.getHeaderName();
        if (thisHeaderName == null ? otherHeaderName != null : !thisHeaderName.equals(otherHeaderName)) {
            return false;
        }
        String thisSource = getSource();
        String otherSource = other.getSource();
        if (thisSource == null ? otherSource != null : !thisSource.equals(otherSource)) {
            return false;
        }
        String thisTargetName = getTargetName();
        String otherTargetName = other.getTargetName();
        if (thisTargetName == null ? otherTargetName != null : !thisTargetName.equals(otherTargetName)) {
            return false;
        }
        String thisTarget = getTarget();
        String otherTarget = other.getTarget();
        if (thisTarget == null ? otherTarget != null : !thisTarget.equals(otherTarget)) {
            return false;
        }
        return true;
    }

    /**
     * Mixes the same values as equals, so equal rules hash alike. Booleans add 79 or 97, nulls add
     * 43, and 59 is the multiplier.
     */
    @Override
    public int hashCode() {
        final int prime = 59;
        int result = 1;
        result = result * prime + (isEnabled() ? 79 : 97);
        result = result * prime + getType();
        result = result * prime + (isResponseMatch() ? 79 : 97);
        result = result * prime + (isRegexEnabled() ? 79 : 97);
        result = result * prime + (matchesRequest() ? 79 : 97);
        result = result * prime + (matchesResponse() ? 79 : 97);
        result = result * prime + (isCaseInsensitive() ? 79 : 97);
        result = result * prime + (isWildcard() ? 79 : 97);
        result = result * prime + (isModified() ? 79 : 97);
        result = result * prime + getPhaseOrder();
        Boolean effectiveValue = getEffective();
        result = result * prime + (effectiveValue == null ? 43 : effectiveValue.hashCode());
        String headerNameValue = getHeaderName();
        result = result * prime + (headerNameValue == null ? 43 : headerNameValue.hashCode());
        String sourceValue = getSource();
        result = result * prime + (sourceValue == null ? 43 : sourceValue.hashCode());
        String targetNameValue = getTargetName();
        result = result * prime + (targetNameValue == null ? 43 : targetNameValue.hashCode());
        String targetValue = getTarget();
        return result * prime + (targetValue == null ? 43 : targetValue.hashCode());
    }

    /**
     * Delegates to copy and returns its result.
     */
    @Override
    public Object clone() {
        return copy();
    }
}
