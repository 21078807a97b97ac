/*
 * Concrete configuration type that adds nothing to its selected-hosts base class.
 */
package com.solsavo.tools;

import com.solsavo.tools.lib.AbstractSelectedHostsToolConfiguration;

public class HostFilteredToolConfiguration extends AbstractSelectedHostsToolConfiguration {
}
