package com.solsavo.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The throttling section: the network conditions applied while throttling is on, the user's own
 * presets, and the hosts throttling is limited to when selectedHosts is set.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ThrottlingConfiguration2 extends AbstractConfiguration {
	/** The stock presets offered beside the custom ones. */
	public static final List<ThrottlePreset> PRESETS = Collections.unmodifiableList(Arrays.asList(
			new ThrottlePreset("56 kbps Modem", 56, 300),
			new ThrottlePreset("256 kbps ISDN/DSL", 256, 40),
			new ThrottlePreset("512 kbps ISDN/DSL", 512, 30),
			new ThrottlePreset("2 Mbps ADSL", 2048, 20),
			new ThrottlePreset("8 Mbps ADSL2", 8192, 10),
			new ThrottlePreset("100 Mbps Fibre", 102400, 5)));

	private double bandwidthDown = 512;
	private double bandwidthUp = 512;
	private int utilisationDown = 100;
	private int utilisationUp = 100;
	private int latency;
	private int reliability = 100;
	private int reliabilityBlocksize = 10;
	private int mtu = 1500;
	private int lowQuality = 100;
	private int highQuality = 100;
	private int stability = 100;
	private List<NamedThrottlingConfiguration> customPresets = new ArrayList<>();
	private ThrottleHostLegacyAdapter hosts = new ThrottleHostLegacyAdapter();
	private Boolean selectedHosts = false;
}
