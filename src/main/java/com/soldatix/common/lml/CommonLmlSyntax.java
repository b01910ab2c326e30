package com.soldatix.common.lml;

import com.soldatix.common.lml.attributes.ContainerPadBottomLmlAttribute;
import com.soldatix.common.lml.attributes.ContainerPadLeftLmlAttribute;
import com.soldatix.common.lml.attributes.ContainerPadRightLmlAttribute;
import com.soldatix.common.lml.attributes.ContainerPadTopLmlAttribute;
import com.soldatix.common.lml.attributes.ZIndexLmlAttribute;
import com.soldatix.common.lml.tags.ShrinkContainerLmlTag;
import com.soldatix.common.lml.tags.TransformScalableWrapperLmlTag;
import com.soldatix.common.spine.lml.attributes.SkeletonAnimationLmlAttribute;
import com.soldatix.common.spine.lml.attributes.SkeletonScalingLmlAttribute;
import com.soldatix.common.spine.lml.tags.macro.SkeletonBBClickHandlerLmlMacroTag;
import com.github.czyzby.lml.parser.impl.DefaultLmlSyntax;

/**
 * The stock LML syntax plus the shared tags and attributes of com.soldatix.common. Screens extend
 * it to add their own. Names follow the stock conventions:
 * <ul>
 * <li>tags {@code <shrinkContainer>} and {@code <transformScalableWrapper>};</li>
 * <li>macro {@code <:bbClickHandler slot="..." [attach="..."] handler="..."/>} inside a
 * SkeletonGroup;</li>
 * <li>Container attributes {@code padTop padLeft padBottom padRight}: they pad the container and,
 * like the stock shared container attributes, its cell when it sits in a table;</li>
 * <li>{@code zIndex} on any actor;</li>
 * <li>SkeletonGroup attributes {@code animation} and {@code scaling} (fill, fit, fitx, fity), as
 * {@code skeletonAnimation} and {@code skeletonScaling} too.</li>
 * </ul>
 */
public class CommonLmlSyntax extends DefaultLmlSyntax {

    @Override
    protected void registerActorTags() {
        super.registerActorTags();

        addTagProvider(new ShrinkContainerLmlTag.TagProvider(), "shrinkContainer");
        addTagProvider(new TransformScalableWrapperLmlTag.TagProvider(), "transformScalableWrapper");
    }

    @Override
    protected void registerMacroTags() {
        super.registerMacroTags();

        addMacroTagProvider(new SkeletonBBClickHandlerLmlMacroTag.TagProvider(), "bbClickHandler", "skeletonBBClickHandler");
    }

    @Override
    protected void registerAttributes() {
        super.registerAttributes();

        // Registered for Container, so on containers they take precedence over the cell
        // attributes of the same names, which the stock syntax registers for every actor.
        addAttributeProcessor(new ContainerPadTopLmlAttribute(), "padTop");
        addAttributeProcessor(new ContainerPadLeftLmlAttribute(), "padLeft");
        addAttributeProcessor(new ContainerPadBottomLmlAttribute(), "padBottom");
        addAttributeProcessor(new ContainerPadRightLmlAttribute(), "padRight");

        addAttributeProcessor(new ZIndexLmlAttribute(), "zIndex");

        addAttributeProcessor(new SkeletonAnimationLmlAttribute(), "animation", "skeletonAnimation");
        addAttributeProcessor(new SkeletonScalingLmlAttribute(), "scaling", "skeletonScaling");
    }
}
