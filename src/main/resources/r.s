; The built-in game /r, NROM with one 16 KB PRG page and one 8 KB CHR page. xa65 syntax, assembled with
;   xa -o r r.s
; A ball on a grid. The pad moves it, A changes its colour, B its shape, Start the backdrop.
        .byt "NES", $1a, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0

        * = $c000
#include "nes.inc"

ball    = $0200         ; sprite 0 is y, tile, attributes, x
back    = $12

main    lda #$70
        sta ball
        sta ball+3
        lda #3
        sta ball+1
        lda #0
        sta ball+2
        jsr show
loop    jmp loop

frame   lda pad
        and #8
        beq down
        dec ball
down    lda pad
        and #4
        beq left
        inc ball
left    lda pad
        and #2
        beq right
        dec ball+3
right   lda pad
        and #1
        beq keya
        inc ball+3
keya    lda pressed
        bpl keyb
        inc ball+2      ; next sprite palette
        lda ball+2
        and #3
        sta ball+2
keyb    lda pressed
        and #$40
        beq start
        lda ball+1      ; ball and square take turns
        eor #7
        sta ball+1
start   lda pressed
        and #$10
        beq done
        inc back
        lda back
        and #3
        tax
        bit $2002
        lda #$3f
        sta $2006
        lda #0
        sta $2006
        lda backs,x
        sta $2007
done    rts

backs   .byt $01, $0a, $06, $0c
palette .byt $01, $10, $16, $27, $01, $21, $2a, $30, $01, $24, $2c, $30, $01, $11, $38, $30
        .byt $01, $30, $27, $30, $01, $2a, $21, $2a, $01, $24, $2c, $24, $01, $28, $38, $28

        .dsb $fffa-*, $ff
        .word nmi, reset, irq

        ; CHR 0 blank, 1 grid, 2 solid, 3 ball, 4 square
        .dsb 16, 0
        .byt $ff, $80, $80, $80, $80, $80, $80, $80, 0, 0, 0, 0, 0, 0, 0, 0
        .byt 0, 0, 0, 0, 0, 0, 0, 0, $ff, $ff, $ff, $ff, $ff, $ff, $ff, $ff
        .byt $3c, $7e, $ff, $ff, $ff, $ff, $7e, $3c, $3c, $7e, $ff, $ff, $ff, $ff, $7e, $3c
        .byt $ff, $81, $81, $81, $81, $81, $81, $ff, 0, 0, 0, 0, 0, 0, 0, 0
        .dsb 8192-80, 0
