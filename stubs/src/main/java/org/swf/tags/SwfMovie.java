// Part of the SWF reader stand-in (org.swf.tags, an outside reader that no registry serves):
// the tags of a movie, in file order.
package org.swf.tags;

import java.util.ArrayList;
import java.util.List;

public final class SwfMovie {

	private final List<SwfTag> tags = new ArrayList<>();

	public List<SwfTag> getTags() {
		return tags;
	}
}
