/*
 * Lists the sort orders for model nodes, each pairing a name with a Comparator over ModelNode2.
 * END_TIME, REQUEST_SIZE, RESPONSE_SIZE, SIZE and DURATION wrap their comparator in
 * NullSafeComparator. STRING uses the shared NameComparator.INSTANCE, and START_TIME uses a plain
 * StartTimeComparator.
 */
package com.solsavo.model;

import java.util.Comparator;

import lombok.Getter;

public enum ModelNodeComparators {

    STRING("Name", NameComparator.INSTANCE), START_TIME("Start Time", new StartTimeComparator()), END_TIME("End Time",
            new NullSafeComparator(new EndTimeComparator())), REQUEST_SIZE("Request Size",
                    new NullSafeComparator(new RequestSizeComparator())), RESPONSE_SIZE("Response Size",
                            new NullSafeComparator(new ResponseSizeComparator())), SIZE("Size",
                                    new NullSafeComparator(new SizeComparator())), DURATION("Duration",
                                            new NullSafeComparator(new DurationComparator()));

    @Getter
    private final String name;
    @Getter
    private final Comparator<ModelNode2> comparator;

    ModelNodeComparators(String name, Comparator<ModelNode2> comparator) {
        this.name = name;
        this.comparator = comparator;
    }
}
