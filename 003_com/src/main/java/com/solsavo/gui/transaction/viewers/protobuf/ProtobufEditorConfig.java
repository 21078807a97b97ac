/*
 * Carries the settings for one protobuf editor: where its configuration is stored, whether it may
 * be edited, its title and description, and whether it is hidden. The class-level @Getter exposes
 * each field.
 */
package com.solsavo.gui.transaction.viewers.protobuf;

import lombok.Getter;

@Getter
public class ProtobufEditorConfig {

    // INSTANCE MEMBERS
    
    private final AbstractProtocolBuffersViewer.ConfigLocation location;
    private final boolean editable;
    private final String title;
    private final String description;
    /**
     * This is boxed, unlike editable, so it may also be null.
     */
    private final Boolean hidden;

    // CONSTRUCTORS

    public ProtobufEditorConfig(AbstractProtocolBuffersViewer.ConfigLocation location, boolean editable, String title, String description, Boolean hidden) {
        super();
        this.location = location;
        this.editable = editable;
        this.title = title;
        this.description = description;
        this.hidden = hidden;
    }

}
