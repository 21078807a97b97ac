/*
 * Orders exporters by the natural order of their sections alone. Exporters in the same section
 * compare as equal, so a stable sort keeps them in their input order.
 */
package com.solsavo.config.export;

import java.util.Comparator;

final class ExporterSectionComparator implements Comparator
{
	@Override
	public final int compare(Object o1, Object o2)
	{
		// Raw casts: any argument that is not a ConfigExporter throws ClassCastException.
		final ConfigExporter exporter1 = (ConfigExporter) o1;
		final ConfigExporter exporter2 = (ConfigExporter) o2;
		int compare;
		if ((compare = exporter1.getSection().compareTo(exporter2.getSection())) != 0)
		{
			return compare;
		}
		return 0;
	}
}
