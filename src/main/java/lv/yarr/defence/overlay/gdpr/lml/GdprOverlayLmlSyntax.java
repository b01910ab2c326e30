/*
 * Extends the shared LML syntax with one extra tag and two extra attributes, so templates parsed
 * with it can build switch boxes, open URLs on click and forward input to other actors, while
 * keeping every inherited tag and attribute.
 */
package lv.yarr.defence.overlay.gdpr.lml;

import com.soldatix.common.lml.CommonLmlSyntax;

import lv.yarr.defence.overlay.gdpr.lml.attribute.DelegateInputEventsLmlAttribute;
import lv.yarr.defence.overlay.gdpr.lml.attribute.OpenUrlOnClickLmlAttribute;
import lv.yarr.defence.overlay.gdpr.lml.tag.SwitchBoxLmlTag;

public class GdprOverlayLmlSyntax extends CommonLmlSyntax {

    @Override
    protected void registerActorTags() {
        // The inherited tags are registered first, and the custom tag is then added under its own
        // name.
        super.registerActorTags();

        addTagProvider(new SwitchBoxLmlTag.Provider(), "switchBox");
    }

    @Override
    protected void registerAttributes() {
        // The attributes are used in templates by these exact names.
        super.registerAttributes();

        addAttributeProcessor(new OpenUrlOnClickLmlAttribute(), "openUrlOnClick");
        addAttributeProcessor(new DelegateInputEventsLmlAttribute(), "delegateInputEvents");
    }
}
