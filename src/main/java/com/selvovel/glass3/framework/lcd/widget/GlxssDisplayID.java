package com.selvovel.glass3.framework.lcd.widget;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This class holds the DisplayId annotation. The annotation is source-retained, so it is absent at
 * runtime.
 */
public final class GlxssDisplayID {
    /**
     * Available display id to present the contents of {@link GlxssPresentation} out.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DisplayId {
    }

}
