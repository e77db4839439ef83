/*
 * Concrete singleton Spring service that uses the inherited cached database lookup unchanged.
 */
package com.valrotra.authentication.service.projectConstants;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("singleton")
public class BushchatDBProjectConstantLoader extends AbstractDBProjectConstantLoader {

}
