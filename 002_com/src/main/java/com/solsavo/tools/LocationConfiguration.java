/*
 * Concrete subclass adding nothing to AbstractSelectedHostsToolConfiguration; all state and
 * behaviour are inherited.
 */
package com.solsavo.tools;

import com.solsavo.tools.lib.AbstractSelectedHostsToolConfiguration;

public class LocationConfiguration extends AbstractSelectedHostsToolConfiguration
{
}
