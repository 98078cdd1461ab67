// Stand-in for the framework's agent service annotation.
package jex.agent.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JexAgentService {

  String id();

  String name();

  boolean clientOnlyService() default false;
}
