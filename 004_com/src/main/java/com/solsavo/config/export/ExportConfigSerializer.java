/*
 * Serializer plug-in for the ftAB export container. OPvq gives a fixed type id, yUjn the handled
 * class, and VJmN a fresh empty container to fill. configure binds fifteen named properties to
 * that container's methods, so the framework can build each property value and move it in and out
 * of the container.
 */
package com.solsavo.config.export;

import com.solsavo.config.CKbd;
import com.solsavo.config.DvsS;
import com.solsavo.config.GwvF;
import com.solsavo.config.HGMC;
import com.solsavo.config.KOcV;
import com.solsavo.config.MvOK;
import com.solsavo.config.PDmq;
import com.solsavo.config.ZXjm;
import com.solsavo.config.aEIR;
import com.solsavo.config.mEIz;
import com.solsavo.config.mIAr;
import com.solsavo.config.qToN;

import org.eclipse.jdt.annotation.NonNull;

public final class ExportConfigSerializer implements com.xk72.serialization.pzcR {
	@Override
	public final @NonNull String OPvq() {
		return "charles-export";
	}

	@Override
	public final @NonNull Class<@NonNull ftAB> yUjn() {
		return ftAB.class;
	}

	@Override
	public final void configure(final com.xk72.serialization.@NonNull MvgE builder, final @NonNull String name, final @NonNull Object object, final com.xk72.serialization.@NonNull tHBK parent) {
		// The cast is unchecked, so the object must be an ftAB, such as the one VJmN creates; any
		// other type throws ClassCastException.
		final ftAB context = (ftAB) object;
		// Each call passes a property name, a constructor for a new value, an accessor that
		// differs per property, and a VJmN overload picked by parameter type. Every property's
		// value class therefore needs its own distinct VJmN overload on ftAB.
		builder.OPvq("proxyConfiguration", qToN::new, context::VJmN, context::VJmN);
		builder.OPvq("recordingConfiguration", MvOK::new, context::OPvq, context::VJmN);
		builder.OPvq("accessControlConfiguration", com.solsavo.config.UJmp::new, context::yUjn, context::VJmN);
		builder.OPvq("externalProxyConfiguration", HGMC::new, context::Vpnb, context::VJmN);
		builder.OPvq("throttlingConfiguration", PDmq::new, context::sKdH, context::VJmN);
		builder.OPvq("startupConfiguration", mIAr::new, context::riSQ, context::VJmN);
		builder.OPvq("userInterfaceConfiguration", mEIz::new, context::opEU, context::VJmN);
		builder.OPvq("registrationConfiguration", aEIR::new, context::EmJj, context::VJmN);
		builder.OPvq("toolConfiguration", CKbd::new, context::PIQB, context::VJmN);
		builder.OPvq("remoteControlConfiguration", GwvF::new, context::rghi, context::VJmN);
		builder.OPvq("clientSSLCertificatesConfiguration", com.solsavo.config.Xido::new, context::hRzV, context::VJmN);
		builder.OPvq("protobufConfiguration", KOcV::new, context::Fdmb, context::VJmN);
		builder.OPvq("gistConfiguration", ZXjm::new, context::qhBM, context::VJmN);
		builder.OPvq("focusConfiguration", DvsS::new, context::heHt, context::VJmN);
		builder.OPvq("categoryConfiguration", com.solsavo.config.MvgE::new, context::FPIv, context::VJmN);
	}

	@Override
	public final @NonNull Object VJmN() {
		// Each call returns a new instance, so separate deserializations do not share state.
		return new ftAB();
	}
}
