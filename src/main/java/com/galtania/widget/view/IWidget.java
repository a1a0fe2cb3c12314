/*
 * Contract for value widgets: configure with an IConfig, push values, and toggle repainting.
 */
package com.galtania.widget.view;

import com.galtania.widget.view.util.IConfig;

public interface IWidget {
    void setUpdateEnabled(boolean isEnable);

    <T extends IConfig> void setConfig(T config);

    void setValue(Number value);

    void setValuelabel(String value);

    void setFormat(String format);
}
