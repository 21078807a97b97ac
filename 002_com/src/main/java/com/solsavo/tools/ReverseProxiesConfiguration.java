/*
 * Lombok data holder for the reverse proxies settings: an active switch plus a rule list that
 * starts empty, with equality that includes the base class fields.
 */
package com.solsavo.tools;

import com.solsavo.config.BaseToolSettings;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.eclipse.jdt.annotation.NonNull;

@Data
@EqualsAndHashCode(callSuper = true)
public class ReverseProxiesConfiguration extends BaseToolSettings {
      private boolean active;
   @NonNull
      private List<ReverseProxyRule> reverseProxies = new ArrayList<>();

   @Override
   public String toString() {
      return "ReverseProxiesTool.ReverseProxiesConfiguration(active=" + this.isActive() + ", reverseProxies=" + this.getReverseProxies() + ")";
   }
}
