/*
 * Holds a lookup array from TransactionSide ordinals to case numbers, REQUEST to 1 and RESPONSE to
 * 2, with others left at 0; each try skips a constant absent at run time.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.model.TransactionSide;

// Switch table for the transaction side enum
final class RequestResponseSwitchMap
{
  static final int[] $SwitchMap$com$solsavo$model$TransactionSide = new int[TransactionSide.values().length];
  static
  {
    try
    {
      $SwitchMap$com$solsavo$model$TransactionSide[TransactionSide.REQUEST.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError1)
    {
    }
    try
    {
      $SwitchMap$com$solsavo$model$TransactionSide[TransactionSide.RESPONSE.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError2)
    {
    }
  }
}
