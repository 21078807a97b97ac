package com.solsavo.gui.find;

import com.solsavo.lib.ConfiguredFormatter;

import lombok.Getter;

/**
 * SearchSummary is a string representation object of the search query used to search the model,
 * a string representation of the scope searched, the searched message sections, and the number
 * of results for the search
 */
public final class SearchSummary {

	@Getter
	private final FindOptions options;
	private final int resultCount;

	/**
	 * @param opts
	 *            options of the summarised search
	 * @param results
	 *            number of results of the search
	 */
	public SearchSummary(FindOptions opts, int results) {
		this.options = opts;
		this.resultCount = results;
	}
	
	/**
	 * The raw text without HTML, which the combo editor shows and SearchActionListener compares
	 * against.
	 */
	public final String getSearchText() {
		return this.options.getSearchText();
	}

	@Override
	public final String toString() {
		// Search query appended as is
		String searchText = this.options.getSearchText();

		// Search scope appended as is to a tag
		String searchScope;
		switch (this.options.getScope()) {
		case PATH:
			searchScope = " in " + this.options.getPathFilter();
			break;
		case SELECTION:
			searchScope = " in current selection";
			break;
		case SESSION:
			searchScope = "";
			break;
		default:
			searchScope = "recognised scope";
			break;
		}
		// SESSION scope yields an empty string, which wrapWithTags drops without a tag or space.
		searchScope = wrapWithTags("<i>", searchScope, "</i>");

		// Selected sections appended directly after scope
		String searchWhere;
		// Labels follow the bits 1 req header, 2 req body, 4 resp header, 8 resp body, 16 urls.
		// For example, 5 = 1 + 4 is "headers". 31 means every section and gets an empty label, so
		// no parentheses are shown.
		switch (this.options.getWhereMask()) {
		case 1:
			searchWhere = "req header";
			break;
		case 2:
			searchWhere = "req body";
			break;
		case 3:
			searchWhere = "requests";
			break;
		case 4:
			searchWhere = "resp header";
			break;
		case 5:
			searchWhere = "headers";
			break;
		case 6:
			searchWhere = "req body, resp header";
			break;
		case 7:
			searchWhere = "requests, resp header";
			break;
		case 8:
			searchWhere = "resp body";
			break;
		case 9:
			searchWhere = "req header, resp body";
			break;
		case 10:
			searchWhere = "bodies";
			break;
		case 11:
			searchWhere = "requests, resp body";
			break;
		case 12:
			searchWhere = "responses";
			break;
		case 13:
			searchWhere = "req header, responses";
			break;
		case 14:
			searchWhere = "req body, responses";
			break;
		case 15:
			searchWhere = "requests, responses";
			break;
		case 16:
			searchWhere = "urls";
			break;
		case 17:
			searchWhere = "urls, req header";
			break;
		case 18:
			searchWhere = "urls, req body";
			break;
		case 19:
			searchWhere = "urls, requests";
			break;
		case 20:
			searchWhere = "urls, resp header";
			break;
		case 21:
			searchWhere = "urls, headers";
			break;
		case 22:
			searchWhere = "urls, req body, resp header";
			break;
		case 23:
			searchWhere = "urls, requests, resp header";
			break;
		case 24:
			searchWhere = "urls, resp body";
			break;
		case 25:
			searchWhere = "urls, req header, resp body";
			break;
		case 26:
			searchWhere = "urls, bodies";
			break;
		case 27:
			searchWhere = "urls, requests, resp body";
			break;
		case 28:
			searchWhere = "urls, responses";
			break;
		case 29:
			searchWhere = "urls, req header, responses";
			break;
		case 30:
			searchWhere = "urls, req body, responses";
			break;
		case 31:
			searchWhere = "";
			break;
		default:
			searchWhere = "unrecognised where mask";
			break;
		}
		searchWhere = wrapWithTags("(", searchWhere, ")");

		// Number of resulting search hits appended to a tag
		String searchResults;
		// The count is capped for display; anything above 100000 shows as "more than" the
		// formatted 100000.
		if (this.resultCount > 100000) {
			searchResults = "more than " + ConfiguredFormatter.current().formatGrouped(100000L) + " results";
		} else {
			searchResults = ConfiguredFormatter.current().formatGrouped(this.resultCount) + " results";
		}
		searchResults = wrapWithTags("<b>", searchResults, "</b>");

		// Concatenate all strings to form complete summary
		return "<html>" + searchText + searchScope + searchWhere + searchResults + "</html>";
	}

	/**
	 * Empty text returns empty, with no leading &nbsp; and no tags, so unused parts vanish from
	 * the summary.
	 */
	private static String wrapWithTags(String openTag, String pivotText, String closeTag) {
		if (pivotText.isEmpty()) {
			return pivotText;
		}
		return "&nbsp;" + openTag + pivotText + closeTag;
	}

}
