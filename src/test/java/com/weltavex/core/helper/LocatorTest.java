/*
 * Checks that Locator parses a slash path, prints it, and compares equal to a locator built by
 * append, and that an Activity gives back the locator of its key.
 */
package com.weltavex.core.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

import com.weltavex.core.base.model.Activity;

public class LocatorTest {

	@Test
	public void parsePrintAndEquality() {
		Locator parsed = new Locator("/Workflow/W1//Elements/T1/");
		// The empty segment from "//" and the trailing "/" are dropped, leaving four elements.
		assertEquals(Arrays.asList("Workflow", "W1", "Elements", "T1"), parsed.getPath());
		assertEquals(4, parsed.length());
		assertEquals("/Workflow/W1/Elements/T1", parsed.toString());

		Locator built = new Locator();
		built.append("Workflow");
		built.append("W1");
		built.append("Elements");
		// Three appended elements do not equal the four parsed ones.
		assertFalse(built.equals(parsed));
		built.append("T1");
		assertEquals(parsed, built);
		assertEquals(parsed.hashCode(), built.hashCode());
		assertEquals(parsed, new Locator(parsed.toString()));
		assertFalse(parsed.equals(new Locator("/Workflow/W1/Elements/T2")));
	}

	@Test
	public void activityGivesBackTheTaskLocator() {
		// Parsed without a leading slash, it still equals the locator of the key, whose toString
		// starts with "/".
		Locator task = new Locator("Workflow/W1/Elements/T1");
		Activity activity = new Activity();
		activity.setKey(task.toString());
		assertEquals(task, activity.getLocator());
	}
}
