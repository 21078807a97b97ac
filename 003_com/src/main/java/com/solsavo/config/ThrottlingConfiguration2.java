package com.solsavo.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The throttling section: the network conditions applied while throttling is on (the inherited
 * ThrottlingConfiguration values), the user's own presets, and the hosts throttling is limited to
 * when selectedHosts is set.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ThrottlingConfiguration2 extends ThrottlingConfiguration implements ConfigInitializer {
	/** The stock presets offered beside the custom ones. */
	public static final List<ThrottlePreset> PRESETS = Collections.unmodifiableList(Arrays.asList(
			new ThrottlePreset("56 kbps Modem", 56, 300),
			new ThrottlePreset("256 kbps ISDN/DSL", 256, 40),
			new ThrottlePreset("512 kbps ISDN/DSL", 512, 30),
			new ThrottlePreset("2 Mbps ADSL", 2048, 20),
			new ThrottlePreset("8 Mbps ADSL2", 8192, 10),
			new ThrottlePreset("100 Mbps Fibre", 102400, 5)));

	private List<NamedThrottlingConfiguration> customPresets = new ArrayList<>();
	private ThrottleHostLegacyAdapter hosts = new ThrottleHostLegacyAdapter();
	private Boolean selectedHosts = false;

	public ThrottlingConfiguration2() {
		super(512, 512, 100, 100, 0, 1500);
	}

	@Override
	public void init(final Configuration configuration) {
	}

	/** Takes over the network conditions of the given configuration. */
	public void setThrottlingConfiguration(final ThrottlingConfiguration conditions) {
		bandwidthDown = conditions.getBandwidthDown();
		bandwidthUp = conditions.getBandwidthUp();
		utilisationDown = conditions.getUtilisationDown();
		utilisationUp = conditions.getUtilisationUp();
		latency = conditions.getLatency();
		reliability = conditions.getReliability();
		reliabilityBlocksize = conditions.getReliabilityBlocksize();
		mtu = conditions.getMtu();
		lowQuality = conditions.getLowQuality();
		highQuality = conditions.getHighQuality();
		stability = conditions.getStability();
	}
}
