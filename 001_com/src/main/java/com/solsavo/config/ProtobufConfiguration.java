/*
 * Holds protobuf settings whose defaults come from the initializer: unvalued fields hidden,
 * descriptor caching on, a heuristic TTL and an empty list of descriptor files.
 */
package com.solsavo.config;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(
        callSuper = true
)
public class ProtobufConfiguration extends AbstractConfiguration {

    private boolean hideUnvaluedFields;
    private boolean cacheDescriptors;
    private long heuristicTTL;
    private List<ProtobufDescriptorFile> descriptors;

    {
        hideUnvaluedFields = true;
        cacheDescriptors = true;
        // The long suffix keeps the product in long arithmetic: 1000 × 60 × 5 = 300000 ms.
        heuristicTTL = 1000l * 60 * 5; // 5 mins
        descriptors = new ArrayList<>();
    }

}
