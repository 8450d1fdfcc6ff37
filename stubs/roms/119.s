; Stand-in game 119 for the download server, UxROM (mapper 2) with four 16 KB PRG pages and CHR
; RAM. xa65 syntax, assembled with
;   xa -o 119.nes 119.s
; Each page starts with its own tile (as many bars as its number plus one) and colour. A switches
; the page at 0x8000, copies that page's tile into CHR RAM and its colour into the palette, so the
; picture shows which page is in the window.
        .byt "NES", $1a, 4, 0, $20, 0, 0, 0, 0, 0, 0, 0, 0, 0

        * = $8000
        .byt $18, $18, $18, $18, $18, $18, $18, 0, 0, 0, 0, 0, 0, 0, 0, 0, $16
        .dsb $c000-*, 0
        * = $8000
        .byt $66, $66, $66, $66, $66, $66, $66, 0, 0, 0, 0, 0, 0, 0, 0, 0, $2a
        .dsb $c000-*, 0
        * = $8000
        .byt $db, $db, $db, $db, $db, $db, $db, 0, 0, 0, 0, 0, 0, 0, 0, 0, $12
        .dsb $c000-*, 0
        * = $c000
        .byt $aa, $aa, $aa, $aa, $aa, $aa, $aa, 0, 0, 0, 0, 0, 0, 0, 0, 0, $28

#include "../../src/main/resources/nes.inc"

page    = $12

main    lda #0
        jsr select
        jsr show
loop    jmp loop

select  sta page        ; A is the page
        tax
        sta pages,x     ; the written value matches the ROM byte
        bit $2002
        lda #0
        sta $2006
        lda #$10
        sta $2006
        ldx #0
copy1   lda $8000,x     ; tile 1 from the page in the window
        sta $2007
        inx
        cpx #16
        bne copy1
        lda #$3f
        sta $2006
        lda #1
        sta $2006
        lda $8010
        sta $2007
        rts

frame   lda pressed
        bpl done
        lda page
        clc
        adc #1
        and #3
        jmp select
done    rts

pages   .byt 0, 1, 2, 3
palette .byt $0f, $16, $30, $30, $0f, $30, $30, $30, $0f, $30, $30, $30, $0f, $30, $30, $30
        .byt $0f, $30, $30, $30, $0f, $30, $30, $30, $0f, $30, $30, $30, $0f, $30, $30, $30

        .dsb $fffa-*, $ff
        .word nmi, reset, irq
