/*
 * Edits one DnsSpoofEntry in a settings dialog. setValue loads the entry's host name and address
 * into two text fields. preSave checks both fields before anything is written, and save copies the
 * field text back into that same entry. getValue returns the object that was passed to setValue,
 * so the entry is changed in place rather than replaced. setValue must therefore run before save,
 * which has no other entry to write to.
 */
package com.solsavo.tools;

import com.solsavo.Strings_;
import com.solsavo.gui.settings.AbstractSettingsFormPanel;
import com.solsavo.gui.settings.SettingsException;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.i18n.BundleUtils;
import com.xk72.common.inet.dns.AddressUtil;

import inet.ipaddr.HostName;
import inet.ipaddr.HostNameException;

import java.awt.Component;
import java.net.UnknownHostException;

import javax.swing.JLabel;
import javax.swing.JTextField;

import lombok.SneakyThrows;

class DNSSpoofingTool$MySettingsPanel$DNSSpoofFormPanel extends AbstractSettingsFormPanel<DnsSpoofEntry> {
    private final JTextField sourceDomain;
    private final JTextField destAddress;
    private DnsSpoofEntry dnsSpoof;
    final DNSSpoofingTool$MySettingsPanel owner;

    /**
     * The owner is only stored. The parent component goes to the superclass together with the
     * dialog title.
     */
    DNSSpoofingTool$MySettingsPanel$DNSSpoofFormPanel(DNSSpoofingTool$MySettingsPanel settingsPanel, Component parent) {
        super("Edit DNS Spoof", parent);
        this.owner = settingsPanel;
        this.sourceDomain = new JTextField(20);
        this.destAddress = new JTextField(20);
        UIUtils.styleTextField(this.sourceDomain);
        UIUtils.styleTextField(this.destAddress);
        setLayout(FormUtils.createCenteredLayout());
        add(new JLabel("Host name:"), "label");
        add(this.sourceDomain);
        add(new JLabel("Address:"), "label");
        add(this.destAddress);
        add(FormUtils.createScaledTextArea("The target address can be a host name or an IP address.", 0), "skip, grow");
        setHelp(BundleUtils.getString(Strings_.TOOLS_DNSSPOOFING_EDITOR_HELP));
    }

    @Override
    public void setValue(DnsSpoofEntry dnsSpoof) {
        this.dnsSpoof = dnsSpoof;
        this.sourceDomain.setText(dnsSpoof.getName());
        this.destAddress.setText(dnsSpoof.getAddress());
    }

    @Override
    public DnsSpoofEntry getValue() {
        return this.dnsSpoof;
    }

    @Override
    @SneakyThrows
    public boolean preSave() {
        if (this.sourceDomain.getText().length() == 0) {
            throw new SettingsException("Host Name", "A host name is required");
        }
        try {
            new HostName(this.sourceDomain.getText()).validate();
            // The address checks sit inside the host-name try block. The SettingsException thrown
            // here is not a HostNameException, so it passes straight out and keeps its own field
            // name.
            if (this.destAddress.getText().length() == 0) {
                throw new SettingsException("Address", "An address is required");
            }
            try {
                AddressUtil.resolve(this.destAddress.getText());
                return super.preSave();
            } catch (UnknownHostException e) {
                throw new SettingsException("Address", "The address \"" + this.destAddress.getText() + "\" is not valid. It should be a valid and resolvable DNS name or an IP address.");
            }
        } catch (HostNameException e2) {
            throw new SettingsException("Host Name", "The host name \"" + this.sourceDomain.getText() + "\" is not valid. It should be a valid DNS name.");
        }
    }

    @Override
    public boolean save() {
        // The field text is written untrimmed into the entry held since setValue.
        this.dnsSpoof.setName(this.sourceDomain.getText());
        this.dnsSpoof.setAddress(this.destAddress.getText());
        return true;
    }
}
