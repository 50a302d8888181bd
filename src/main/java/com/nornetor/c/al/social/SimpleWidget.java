/*
 * Panel widget that only passes its constructor arguments to PanelWidget.
 */
package com.nornetor.c.al.social;

import com.nornetor.core.ui.list.PanelWidget;

public class SimpleWidget extends PanelWidget {
    public SimpleWidget(SocialSoundPanel gell, int args) {
        super(gell, args);
    }
}
