package com.soldatix.common.lml;

import com.github.czyzby.lml.parser.LmlData;
import com.github.czyzby.lml.parser.impl.AbstractLmlParser;
import com.github.czyzby.lml.util.LmlParserBuilder;

/**
 * Builder whose build() returns a {@link CommonLmlParser}; callers cast the result. Without a
 * syntax(...) call the parser uses {@link CommonLmlSyntax}.
 */
public class CommonLmlParserBuilder extends LmlParserBuilder {

    public CommonLmlParserBuilder() {
        super();
    }

    public CommonLmlParserBuilder(LmlData data) {
        super(data);
    }

    @Override
    protected AbstractLmlParser getInstanceOfParser(LmlData data) {
        return new CommonLmlParser(data, new CommonLmlSyntax());
    }
}
