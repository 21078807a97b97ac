package com.solsavo.config;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.slf4j.LoggerFactory;

@Data
public abstract class ConfigLegacyListAdapter<T> implements ItemListHolder<T> {
    private List<T> list = new ArrayList<>();

    // The logger is looked up once but never kept
    static {
        LoggerFactory.getLogger("com.solsavo.config.ConfigLegacyListAdapter");
    }
}
