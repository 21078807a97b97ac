/*
 * Holds protobuf display settings: two flags, a timeout value and a list of descriptor files.
 */
package com.solsavo.config;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@EqualsAndHashCode(callSuper = true, onlyExplicitlyIncluded = true)
public class ProtobufConfiguration extends AbstractConfiguration {
	@Getter
	@Setter
	@EqualsAndHashCode.Include
	private boolean hideUnvaluedFields = true;
	
	@Getter
	@Setter
	@EqualsAndHashCode.Include
	private boolean cacheDescriptors = true;
	
	/**
	 * The product evaluates to 300000 in int arithmetic and is widened to long without overflow.
	 */
	@Getter
	@Setter
	@EqualsAndHashCode.Include
	private long heuristicTTL = 1000 * 60 * 5;
	
	@Getter
	@Setter
	@EqualsAndHashCode.Include
	private List<DescriptorFile> descriptors = new ArrayList<>();
}
